import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The screen: hands painting and keys to the MIDlet.
public class c extends Canvas {
    private TMessengerMIDlet midlet;

    public c(TMessengerMIDlet midlet) {
        this.midlet=midlet;
    }

    protected void paint(Graphics g) {
        midlet.paint(g);
    }

    protected void keyPressed(int keyCode) {
        midlet.handleKey(getGameAction(keyCode),keyCode);
    }
}
