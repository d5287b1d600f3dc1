/*
 * Estimates heap size at startup, then shows one of three screens: a logo main menu, a details
 * page (memory, display size, colour count, system properties, messaging and media support) and an
 * about page. Commands reach commandAction and keys reach handleKey, and both route to the show
 * methods. Each show method builds a new screen object, attaches fresh commands, makes it current
 * and repaints it. The shared onMainMenu flag and page field decide what paint draws and which
 * keys act; page is null while onMainMenu is true.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class TMessengerMIDlet extends MIDlet implements CommandListener {
    // ======================= constants, variables =======================
    private Display display;
    private Image logo;
    // screen
    private int width, height;
    // Font
    private d font;
    // screen control
    private c screen;
    private b page;
	private boolean onMainMenu;
	/**
	 * memoryKb is the rounded-up KB estimate shown on the details page; checksum is only printed
	 * to stderr.
	 */
	private long memoryKb, checksum;
	/**
	 * Each key is queried in turn, and keys whose value is null get no line on the details page.
	 */
	private String [] systemProperties=
		{"microedition.platform", 
		 "microedition.encoding", 
		 "microedition.configuration", 
		 "microedition.profiles",
		 "microedition.locale", 
		 "microedition.pim.version", 
		 "microedition.commports", 
		 "microedition.hostname", 
		 "wireless.messaging.sms.smsc",
		 "microedition.smartcardslots", 
		 "microedition.location.version", 
		 "microedition.sip.version",
		 "microedition.m3g.version", 
		 "microedition.jtwi.version", 
		 "microedition.io.file.FileConnection.version",
		 "file.separator"};
	/**
	 * If any of these keys is non-null, the media API is reported as supported and each non-null
	 * value is listed.
	 */
	private String [] mediaProperties={
		  "supports.mixing",
		  "supports.audio.capture",
		  "supports.video.capture",
		  "supports.recording",
		  "audio.encodings",
		  "video.encodings",
		  "video.snapshot.encodings"
		};

    // screen commands
    Command okCommand,testCommand,exitCommand,aboutCommand;

    // ======================= members =======================

    public TMessengerMIDlet() {
		// The estimate is taken before the font or any screen is created.
		measureMemory();
		System.err.println(memoryKb);
		System.err.println(checksum);
		
        font=new d("/font0.dat");

        display=Display.getDisplay(this);
        // showJvmDetails reads the current screen's width and height before replacing it, so a
        // screen must already exist, as this call ensures.
        showMainMenu();
    }

    // ======================= CommandListener =======================

    public void commandAction(Command command,Displayable displayable) {
        // Matching is by identity, and each show method replaces these fields with new Command
        // objects, so only commands from the latest screens match.
        if (command==okCommand) showMainMenu();
        else if (command==testCommand) showJvmDetails();
        else if (command==aboutCommand) showAbout();
        else if (command==exitCommand) notifyDestroyed();
    }

    // ======================= MIDlet =======================

    public void startApp() {}

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {}


	// estimates the memory size by allocating 1 KB blocks until allocation fails
	private void measureMemory() {
		// The count starts from heap already in use, then adds what the loop manages to allocate.
		long total=Runtime.getRuntime().totalMemory() -
						Runtime.getRuntime().freeMemory();
		int n=0, max=8*1024, size=1024;
		byte[][] buf=null;
		try {
			// Caps the probe at 8192 blocks of 1 KB; each filled block adds 1040 bytes (1024 plus
			// 16), so 500 blocks add 520000.
			buf=new byte[max][];
			for(int i=0; i<max; i++) {
				buf[i]=new byte[size];
				// Every byte is written, so each block is filled, not just reserved.
				for(int k=0; k<size; k++) { buf[i][k]=(byte)k; }
				total+=size+16; n++;
			}
		}
		catch (Throwable t) { }
		// If the running estimate is below the reported heap total, the total is used instead.
		long tot=Runtime.getRuntime().totalMemory();
		if(total<tot)total=tot;
		memoryKb=(total>>10);
		// Rounds up: 1050000 bytes gives 1025 with a remainder of 400, so memoryKb becomes 1026.
		if((total&1023)!=0) { memoryKb+=1; }
		try {
			// Reads only the first n blocks, all of which were allocated and filled.
			long sum=0; for(int i=0; i<n; i++) { sum+=buf[i][0]; }
			checksum=sum;
		}
		catch (Throwable t) { }
	}

    /**
     * Digit keys are kept as they are; other keys are mapped through their game action.
     */
    public void handleKey(int gameAction,int keyCode) {
        // A digit keeps its code even when it also has a game action; other keys take a digit from
        // their game action if it is one of the five listed.
        switch (keyCode) {
            case '0': case '1': case '2': case '3': case '4':
            case '5': case '6': case '7': case '8': case '9':
            break;

            default:
                // game actions are mapped onto the numeric keys
                switch (gameAction) {
                    case Canvas.UP:	keyCode='2'; break;
                    case Canvas.LEFT:	keyCode='4'; break;
                    case Canvas.RIGHT:	keyCode='6'; break;
                    case Canvas.DOWN:	keyCode='8'; break;
                    case Canvas.FIRE:	keyCode='5'; break;
                }
            break;
        }
        // '2' and '8' act only off the main menu, '4' and '6' do nothing, and any other code,
        // including '5' from FIRE, opens the details page from the main menu.
        switch (keyCode) {
            case '2':
				if(!onMainMenu) { page.for_(); }
				break;
            case '4':
            case '6':
				break;
            case '8':
				if(!onMainMenu) { page.do_(); }
				break;
            default :
				if(onMainMenu) { showJvmDetails(); }
				break;
        }
        screen.repaint();
    }

    public void paint(Graphics g) {
        // These clip sizes are what showAbout and showJvmDetails later pass to the new page, so
        // the pages use the size from the last paint.
        width=g.getClipWidth();
        height=g.getClipHeight();
        g.setColor(0xffffff);
        g.fillRect(0,0,width,height);

        if(onMainMenu) {
            Font f=null;
			try {
				f=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
				g.setFont(f);
				// The logo is loaded once and cached for later repaints.
				if(logo==null) { logo=Image.createImage("/logo.png"); }
				int imw=logo.getWidth(), imh=logo.getHeight();
				// Centres the logo in the space above the text line: height 160, image 60, font 14
				// gives y = (160-60-14-1)>>1 = 42.
				int x=(width-imw)>>1,
					y=(height-imh-f.getHeight()-1)>>1;
				g.drawImage(logo,x,y, Graphics.TOP | Graphics.LEFT);
				g.setColor(0xff0000);
				// The caption is drawn on the last font-height row; a failure anywhere in this
				// block is swallowed, leaving only what was already drawn.
				y=height-f.getHeight()-1;
				g.drawString("mjInfoTool 1.0",width>>1,y, Graphics.HCENTER | Graphics.TOP);
			}	catch (Throwable t) {	}
        // is some page
        } else { page.a(g); }
    }




    private void showAbout() {
        onMainMenu=false;

        page=new b(font,2,1);
        page.a(0,0,width,height);
        page.a("About\t",0x404000,0xffff00);
        page.a("mjInfoTool 1.0\t",0xffe0d0,0x5050);
        page.a("Sample Author, 2005 \t",0xffe0d0,0x500050);
        page.a("www.author.example\t",0xe0d0c0,0xff);
        page.a("author@mail.example\t",0xe0d0c0,0xff);

        // A new screen and a new okCommand are created so that commandAction's identity check
        // matches this screen's command.
        screen=new c(this);
        okCommand=new Command("Ok",Command.OK,20);
        screen.addCommand(okCommand);
        screen.setCommandListener(this);
        display.setCurrent(screen);
        screen.repaint();
    }

    private void showJvmDetails() {
        onMainMenu=false;
		String s;
		int count, i;

        page=new b(font,1,1);
        page.a(0,0,width,height);
        page.a("JVM details\t",0x404000,0xffff00);

        page.if_("General\t",0xb090ff,0);
		
		page.if_("Memory (RAM):\t",0xd0b090,0);
		page.if_(""+memoryKb+" kByte(s)\t",0xffe0d0,0x500050);
		
		page.if_("Display width:\t",0xd0b090,0);
		// This reads the main-menu screen still held in the field; it is replaced only at the end
		// of this method.
		page.if_(""+screen.getWidth()+" pixels\t",0xffe0d0,0x500050);
		
		page.if_("Display height:\t",0xd0b090,0);
		page.if_(""+screen.getHeight()+" pixels\t",0xffe0d0,0x500050);
		
		page.if_("Number of colors:\t",0xd0b090,0);
		page.if_(""+display.numColors()+"\t",0xffe0d0,0x500050);
		
		for(i=0; i<systemProperties.length; i++) {
			s=System.getProperty(systemProperties[i]);
			if(s!=null) {
				page.if_(systemProperties[i]+":\t",0xd0b090,0);
				addLines(s);
			}
		}
		
        page.if_("Messaging\t",0xb090ff,0);
		
		page.if_("Wireless Messaging API (JSR-120):\t",0xd0b090,0);
		try {
			// Support is decided only by whether the class loads; any Throwable counts as not
			// supported.
			Class.forName("javax.wireless.messaging.MessageConnection");
			s="supported";
		} 
		catch (Throwable t) { s="not supported"; }
		addLines(s);
		
        page.if_("Multimedia\t",0xb090ff,0);

		for(count=0, i=0; i<mediaProperties.length; i++) { 
			if(System.getProperty(mediaProperties[i])!=null) count++; 
		}
		page.if_("Mobile Media API (JSR-135):\t",0xd0b090,0);
		if(count!=0) {
			addLines("supported");
			for(i=0; i<mediaProperties.length; i++) {
				s=System.getProperty(mediaProperties[i]);
				if(s!=null) {
					page.if_(mediaProperties[i]+":\t",0xd0b090,0);
					addLines(s); 
				}
			}
			try {
				// The heading is added after this call, so if the call throws, neither the heading
				// nor any type appears.
				String [] contentTypes=new e().a();
				page.if_("Supported content types:\t",0xd0b090,0);
				for(i=0; i<contentTypes.length; i++) { addLines(contentTypes[i]); }
			} 
			catch (Throwable t) { }
		}
		else { addLines("not supported"); }

        screen=new c(this);
        okCommand=new Command("Ok",Command.OK,20);
        screen.addCommand(okCommand);
        screen.setCommandListener(this);
        display.setCurrent(screen);
        screen.repaint();
    }

    private void showMainMenu() {
        // Clearing page matches paint and handleKey, which use it only while onMainMenu is false.
        page=null;
        onMainMenu=true;

        screen=new c(this);
        testCommand=new Command("Test",Command.OK,20);
        screen.addCommand(testCommand);
        aboutCommand=new Command("About",Command.SCREEN,10);
        screen.addCommand(aboutCommand);
        exitCommand=new Command("Exit",Command.SCREEN,20);
        screen.addCommand(exitCommand);

        screen.setCommandListener(this);
        display.setCurrent(screen);
        screen.repaint();
		System.gc();
    }

	/**
	 * Splits s on CR, LF and space, adding each non-empty piece with a trailing tab and fixed
	 * colours; "a  b" yields "a\t" and "b\t", with no empty piece.
	 */
	private void addLines(String s) {
        int color=0xffe0d0, back=0x500050, start=0, i=0;
		for(i=0; i<s.length(); i++) {
			switch(s.charAt(i)) {
                case '\r': case '\n': case ' ':
					if(i>start) {
						page.if_(s.substring(start,i)+"\t",color, back);
					}
					start=i+1;
				break;
			}
		}
		// Emits the piece after the last separator; an empty string adds nothing.
		if(i>start)  {
			page.if_(s.substring(start,i)+"\t",color, back);
		}
	}

}
