import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;

// Bitmap font: byte 0 the glyph height, byte 1 the first character, byte 2 the number of glyphs,
// then per glyph its advance width and one byte per pixel row (bit 7 the leftmost pixel).
public class d {
    private int height, first;
    private byte[][] glyphs;

    public d(String resource) {
        try {
            DataInputStream data=new DataInputStream(getClass().getResourceAsStream(resource));
            height=data.readUnsignedByte();
            first=data.readUnsignedByte();
            glyphs=new byte[data.readUnsignedByte()][height+1];
            for(int i=0; i<glyphs.length; i++) { data.readFully(glyphs[i]); }
            data.close();
        }
        catch (IOException ex) { throw new RuntimeException(ex.toString()); }
    }

    public int getHeight() { return height; }

    // A character outside the font is taken as a space.
    private byte[] glyph(char ch) {
        int i=ch-first;
        if(i<0 || i>=glyphs.length) { i=' '-first; }
        return glyphs[i];
    }

    public int stringWidth(String s) {
        int w=0;
        for(int i=0; i<s.length(); i++) { w+=glyph(s.charAt(i))[0]; }
        return w;
    }

    // Draws s with its top left corner at x, y in the current colour.
    public void drawString(Graphics g, String s, int x, int y) {
        for(int i=0; i<s.length(); i++) {
            byte[] gl=glyph(s.charAt(i));
            for(int row=0; row<height; row++) {
                for(int col=0; col<8; col++) {
                    if((gl[row+1]&(0x80>>col))!=0) { g.fillRect(x+col,y+row,1,1); }
                }
            }
            x+=gl[0];
        }
    }
}
