import java.util.Vector;
import javax.microedition.lcdui.Graphics;

// A page of text lines, each on a band of its own background colour, scrolled a line at a time.
public class b {
    private d font;
    private int spacing, margin;
    private int left, top, width, height;
    // per line: the text and an int[] of foreground, background and 1 if centred
    private Vector texts=new Vector(), styles=new Vector();
    private int first;

    public b(d font, int spacing, int margin) {
        this.font=font;
        this.spacing=spacing;
        this.margin=margin;
    }

    // sets the page's area on the screen
    public void a(int x, int y, int w, int h) {
        left=x; top=y; width=w; height=h;
    }

    // adds centred lines; each '\t' ends one
    public void a(String text, int fg, int bg) { add(text,fg,bg,1); }

    // adds lines left-aligned at the margin; each '\t' ends one
    public void if_(String text, int fg, int bg) { add(text,fg,bg,0); }

    private void add(String text, int fg, int bg, int centred) {
        int start=0, end;
        while((end=text.indexOf('\t',start))>=0) {
            texts.addElement(text.substring(start,end));
            styles.addElement(new int[] {fg,bg,centred});
            start=end+1;
        }
    }

    private int band() { return font.getHeight()+spacing; }

    // draws the lines that fit in the area, from the current scroll position
    public void a(Graphics g) {
        int y=top;
        for(int i=first; i<texts.size() && y+band()<=top+height; i++, y+=band()) {
            String s=(String)texts.elementAt(i);
            int[] st=(int[])styles.elementAt(i);
            g.setColor(st[1]);
            g.fillRect(left,y,width,band());
            g.setColor(st[0]);
            int x=st[2]==1 ? left+(width-font.stringWidth(s))/2 : left+margin;
            font.drawString(g,s,x,y+spacing/2);
        }
    }

    // scrolls up a line, stopping at the first
    public void for_() {
        if(first>0) { first--; }
    }

    // scrolls down a line, stopping once the last line is in the area
    public void do_() {
        if((texts.size()-first)*band()>height) { first++; }
    }
}
