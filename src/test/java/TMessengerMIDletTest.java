/*
 * Runs the MIDlet inside a headless MicroEmulator and checks what it shows: the commands on each
 * screen, pixels painted into a 176 by 176 image, and the text lines of the current page, read
 * from private fields by reflection. Each test calls start first, then drives the MIDlet through
 * key, command and paint, which return only once the emulator has handled the event. Tests that
 * set system properties do so before start, so the MIDlet reads them, and clearProperties removes
 * them afterwards.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.*;
import javax.microedition.media.Manager;
import org.junit.After;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class TMessengerMIDletTest {
    TMessengerMIDlet midlet;
    DisplayAccess display;

    void start() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "TMessengerMIDlet"});
        // The cast to the test's own TMessengerMIDlet class relies on the MIDlet being loaded by
        // the system class loader, as the argument above requests.
        midlet = (TMessengerMIDlet) MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // Passing null accepts any c, so this waits for the first canvas to appear.
        waitFor(null);
    }

    @After
    public void clearProperties() {
        // Without this, a property set by one test would still be set when a later test calls
        // start.
        System.clearProperty("supports.mixing");
        System.clearProperty("microedition.hostname");
    }

    // waits until the current screen is a c other than old
    c waitFor(Displayable old) throws Exception {
        // 200 tries 10 ms apart give a new screen about two seconds before the test fails.
        for (int i = 0; i < 200; i++) {
            Displayable d = display.getCurrent();
            if (d instanceof c && d != old) return (c) d;
            Thread.sleep(10);
        }
        fail("no new screen");
        return null;
    }

    void key(int keyCode) throws Exception {
        display.keyPressed(keyCode);
        flush();
    }

    // returns once the events queued before it have been handled
    void flush() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the events already queued, so once the latch opens the key press
        // has been handled.
        Display.getDisplay(midlet).callSerially(done::countDown);
        assertTrue(done.await(2, TimeUnit.SECONDS));
    }

    c command(Command command) throws Exception {
        // Assumes the current screen is a c; waitFor then needs a different instance, so a command
        // that keeps the same screen fails the test.
        c old = (c) display.getCurrent();
        display.commandAction(command, old);
        return waitFor(old);
    }

    Image paint() {
        Image image = Image.createImage(176, 176);
        display.paint(image.getGraphics());
        return image;
    }

    int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte so results compare with plain RGB constants.
        return rgb[0] & 0xffffff;
    }

    List<String> lines() throws Exception {
        // Copies the texts vector of the MIDlet's current b; if page is null, field is called with
        // a null owner and throws.
        return new ArrayList<String>((Vector) field(field(midlet, "page"), "texts"));
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, not inherited
        // ones.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void startShowsMainMenuWithLogoAndCaption() throws Exception {
        start();
        // getCommands is not public, so reflection is used to list the commands added to the menu.
        java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector added = (Vector) commands.invoke(display.getCurrent());
        // A size of 3 together with containsAll means the menu holds exactly these three commands.
        assertTrue(added.size() == 3
                && added.containsAll(Arrays.asList(midlet.testCommand, midlet.aboutCommand, midlet.exitCommand)));
        assertEquals("Test About Exit", midlet.testCommand.getLabel() + " " + midlet.aboutCommand.getLabel()
                + " " + midlet.exitCommand.getLabel());
        Image image = paint();
        assertEquals(0xc8c8c8, pixel(image, 88, 80));
        boolean red = false;
        // Searches the bottom 26 rows for any pure red pixel.
        for (int x = 0; x < 176; x++) for (int y = 150; y < 176; y++) red |= pixel(image, x, y) == 0xff0000;
        assertTrue("caption drawn", red);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        start();
        display.commandAction(midlet.exitCommand, display.getCurrent());
        // A null context shows the emulator has destroyed the MIDlet.
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }

    @Test
    public void fireOpensJvmDetailsAndScrollKeysLeaveTheMenu() throws Exception {
        start();
        c menu = (c) display.getCurrent();
        int[] keys = {'2', '4', '6', '8', menu.getKeyCode(Canvas.UP), menu.getKeyCode(Canvas.DOWN)};
        for (int key : keys) {
            key(key);
            assertSame(menu, display.getCurrent());
        }
        key(menu.getKeyCode(Canvas.FIRE));
        waitFor(menu);
        assertEquals("JVM details", lines().get(0));
    }

    @Test
    public void aboutShowsFiveLinesOnTheirBandsAndOkReturns() throws Exception {
        start();
        paint();
        command(midlet.aboutCommand);
        assertEquals(Arrays.asList("About", "mjInfoTool 1.0", "Sample Author, 2005 ",
                "www.author.example", "author@mail.example"), lines());
        Image image = paint();
        int[] backgrounds = {0xffff00, 0x005050, 0x500050, 0x0000ff, 0x0000ff};
        int[] left = new int[5];
        for (int line = 0; line < 5; line++) {
            assertEquals(backgrounds[line], pixel(image, 0, line * 11));
            int fg = line == 0 ? 0x404000 : line < 3 ? 0xffe0d0 : 0xe0d0c0;
            // x runs right to left, so the last match leaves left[line] at the leftmost foreground
            // pixel in that band.
            for (int x = 175; x >= 0; x--) for (int y = line * 11; y < line * 11 + 11; y++)
                if (pixel(image, x, y) == fg) left[line] = x;
            assertTrue("text drawn", left[line] > 0);
        }
        // "About" is five glyphs of 6 pixels, centred on 176
        assertEquals(73, left[0]);
        // Five 11-pixel bands end at y = 55, so y = 60 lies below the text.
        assertEquals(0xffffff, pixel(image, 0, 60));
        command(midlet.okCommand);
        assertNull(field(midlet, "page"));
        assertEquals(0xc8c8c8, pixel(paint(), 88, 80));
    }

    @Test
    public void jvmDetailsListMemoryDisplayAndSetPropertiesButNoMedia() throws Exception {
        // Spaces and a CRLF inside the value must yield one line per word and no empty lines.
        System.setProperty("microedition.hostname", "  one   two\r\nthree ");
        start();
        paint();
        command(midlet.testCommand);
        List<String> lines = lines();
        long kb = (Long) field(midlet, "memoryKb");
        assertEquals(kb + " kByte(s)", lines.get(lines.indexOf("Memory (RAM):") + 1));
        assertEquals("176 pixels", lines.get(lines.indexOf("Display width:") + 1));
        assertEquals("176 pixels", lines.get(lines.indexOf("Display height:") + 1));
        assertEquals("" + Display.getDisplay(midlet).numColors(),
                lines.get(lines.indexOf("Number of colors:") + 1));
        int host = lines.indexOf("microedition.hostname:");
        assertEquals(Arrays.asList("one", "two", "three"), lines.subList(host + 1, host + 4));
        assertFalse(lines.contains(""));
        assertFalse(lines.contains("microedition.commports:"));
        int media = lines.indexOf("Mobile Media API (JSR-135):");
        // The media section is the last one, and here it ends the page with two lines.
        assertEquals(Arrays.asList("not", "supported"), lines.subList(media + 1, lines.size()));
    }

    @Test
    public void mediaPropertySetShowsMediaSectionAndContentTypes() throws Exception {
        System.setProperty("supports.mixing", "true");
        start();
        command(midlet.testCommand);
        List<String> lines = lines();
        int media = lines.indexOf("Mobile Media API (JSR-135):");
        List<String> expected = new ArrayList<String>(
                Arrays.asList("supported", "supports.mixing:", "true", "Supported content types:"));
        // The expected content types come from the same Manager call that e.a makes.
        expected.addAll(Arrays.asList(Manager.getSupportedContentTypes(null)));
        assertEquals(expected, lines.subList(media + 1, lines.size()));
    }

    @Test
    public void keysScrollThePageAndStopAtBothEnds() throws Exception {
        start();
        paint();
        c screen = command(midlet.testCommand);
        int down = screen.getKeyCode(Canvas.DOWN);
        key('2');
        // '2' moves nothing, so the first band's background is still at the top.
        assertEquals(0xffff00, pixel(paint(), 0, 0));
        key(down);
        assertEquals(0, pixel(paint(), 0, 0));
        key(screen.getKeyCode(Canvas.UP));
        assertEquals(0xffff00, pixel(paint(), 0, 0));
        int moves = 0;
        // Alternates '8' and DOWN, counting the moves that change the painted image; the first
        // move that leaves it unchanged ends the loop.
        for (Image last = paint(), next; ; last = next, moves++) {
            key(moves % 2 == 0 ? '8' : down);
            next = paint();
            if (Arrays.equals(rgb(last), rgb(next))) break;
        }
        // With 10-pixel bands 176 / 10 = 17 lines fit, and b.do_ stops once first reaches the line
        // count minus 17.
        assertEquals(lines().size() - 176 / 10, moves);
    }

    int[] rgb(Image image) {
        int[] rgb = new int[176 * 176];
        image.getRGB(rgb, 0, 176, 0, 0, 176, 176);
        return rgb;
    }

    @Test
    public void fontDrawsGlyphPixelsInTheCurrentColour() throws Exception {
        start();
        // The header takes 3 bytes and each of 95 glyphs takes 10: an advance width and 9 pixel
        // rows.
        byte[] file = new byte[3 + 95 * 10];
        new DataInputStream(getClass().getResourceAsStream("/font0.dat")).readFully(file);
        d font = new d("/font0.dat");
        Image image = Image.createImage(20, 10);
        Graphics g = image.getGraphics();
        g.setColor(0x00ff00);
        font.drawString(g, "A\u00e9", 1, 0);
        // 'A' then a character outside the font, drawn as a space
        int glyph = 3 + ('A' - 32) * 10;
        for (int y = 0; y < 9; y++) for (int x = 0; x < 12; x++) {
            // Only the first 6 columns may be set: the space drawn for the out-of-font character
            // must leave columns 6 to 11 white, and the image is offset by the x of 1 passed to
            // drawString.
            boolean set = x < 6 && (file[glyph + 1 + y] & (0x80 >> x)) != 0;
            assertEquals(x + "," + y, set ? 0x00ff00 : 0xffffff, pixel(image, x + 1, y));
        }
    }
}
