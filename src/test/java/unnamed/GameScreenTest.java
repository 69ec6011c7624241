/*
 * Checks GameScreen's building blocks on a fresh screen made before each test: text wrapping,
 * paletted and tiled images, trigonometry and integer maths, key latching and frame timing. Each
 * test sets only the state it needs, such as palette entries or releaseKeys, and reads the results
 * from the screen's fields.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import EldeRio.Host;

/** The rules GameScreen's jobs rest on, on a screen of its own beside the running MIDlet's. */
public class GameScreenTest {
    private GameScreen screen;

    @Before
    public void newScreen() {
        screen = new GameScreen(Host.start());
        screen.setupScreen();
        screen.initTrigTables();
    }

    @Test
    public void readTextWrapsAtBreaksAndPutsTheVersionInTheAbout() {
        String[] lines = new String[20];
        screen.readText("/wrap.txt", -1, -1, lines, 0, 80);
        String joined = "";
        // The loop skips the first and last lines; each line between them must fit in 80 pixels
        // once trimmed.
        for (int i = 1; i < screen.lineCount - 1; i++) {
            assertTrue(lines[i], screen.font.stringWidth(lines[i].trim()) <= 80);
            // Every wrapped line except the last must end in a space or a full stop, so breaks
            // fall between words.
            assertTrue(lines[i], i == screen.lineCount - 2 || lines[i].endsWith(" ") || lines[i].endsWith("."));
            joined += lines[i];
        }
        assertTrue("wrapped", screen.lineCount > 4);
        assertEquals("An apple. Banana cherry date elderberry fig grape.", joined);
        assertEquals("short", lines[screen.lineCount - 1]);
        assertEquals("second", screen.readText("/wrap.txt", 0, 2, lines, 0, 80));
        screen.readText("/about01.txt", -1, -1, lines, 0, 320);
        assertEquals("1.0.0", lines[4]);
        assertEquals("Athletics", lines[0]);
    }

    @Test
    public void palettedImagesTakeThePaletteAndTheKitColour() {
        screen.loadPalette("/pics/athlete/white.pal");
        // The cast matters: palette holds bytes, so 240 reads back as -16.
        assertEquals((byte) 240, screen.palette[3]);
        // Entries 39 to 41 are colour 13's red, green and blue; 10, 20 and 230 read back below as
        // 0x0a14e6.
        screen.palette[39] = 10;
        screen.palette[40] = 20;
        screen.palette[41] = (byte) 230;
        screen.usePalette = true;
        screen.loadImage(5, "/pics/athlete/ATHLETE_01");
        int[] pixels = new int[2];
        // A scan length of 1, width 1 and height 2 read pixels (8, 2) and (8, 3); only the first
        // is checked.
        screen.images[5].getRGB(pixels, 0, 1, 8, 2, 1, 2);
        assertEquals("skin", 0xf0c8aa, pixels[0] & 0xffffff);
        screen.images[5].getRGB(pixels, 0, 1, 8, 12, 1, 2);
        assertEquals("kit", 0x0a14e6, pixels[0] & 0xffffff);
        screen.loadImage(6, "/COLOURS64");
        screen.images[6].getRGB(pixels, 0, 2, 0, 0, 2, 1);
        assertEquals("a 64-colour image takes the palette", 0x0a14e6, pixels[0] & 0xffffff);
        assertEquals("and keeps its own entries past the palette's 32", 0xa0645f, pixels[1] & 0xffffff);
    }

    @Test
    public void aTileMapBuildsTheImageFromItsTiles() {
        screen.loadImage(6, "/tiles");
        Image image = screen.images[6];
        assertEquals(24, image.getWidth());
        assertEquals(8, image.getHeight());
        int[] row = new int[24];
        // Row 4 crosses the three 8-pixel tiles, so x = 4, 12 and 20 each sample a different tile.
        image.getRGB(row, 0, 24, 0, 4, 24, 1);
        assertEquals(0x00ff00, row[4] & 0xffffff);
        assertEquals(0xff0000, row[12] & 0xffffff);
        assertEquals(0x00ff00, row[20] & 0xffffff);
    }

    @Test
    public void trigonometryOnThe128Scale() {
        assertEquals(89, screen.cos(45));
        // 11 degrees falls between table entries, so the value is interpolated.
        assertEquals("interpolated", 123, screen.cos(11));
        assertEquals(screen.cos(45), screen.cos(405));
        assertEquals(screen.cos(330), screen.cos(-30));
        assertEquals(-128, screen.sin(-90));
        assertEquals(45, screen.angleTowards(89, 89));
        assertEquals(315, screen.angleTowards(89, -89));
        assertEquals("outside the table", -1, screen.angleTowards(200, 0));
    }

    @Test
    public void modAndSqrt() {
        // Unlike Java's %, which gives -30 here, mod keeps results in 0 to 359.
        assertEquals(330, GameScreen.mod(-30, 360));
        assertEquals(5, GameScreen.mod(725, 360));
        assertEquals(4, GameScreen.sqrt(16));
        assertEquals(1, GameScreen.sqrt(2));
        assertEquals(0, GameScreen.sqrt(-5));
        // The bound lets sqrt be off by about one: for n = 10 a root of 3 passes, since |9 - 10| =
        // 1 <= 6.
        for (long n = 3; n < 5000; n++) {
            long root = GameScreen.sqrt(n);
            assertTrue(n + ": " + root, Math.abs(root * root - n) <= 2 * root);
        }
    }

    @Test
    public void keysLatchWithinMinus99To99() {
        screen.keyPressed(100);
        screen.keyPressed(-100);
        screen.keyReleased(100);
        screen.keyPressed(99);
        screen.keyPressed(-99);
        assertTrue(screen.isKeyHeld(99) && screen.isKeyHeld(-99));
        screen.keyReleased(99);
        assertFalse(screen.isKeyHeld(99));
        // With releaseKeys false, a release leaves the key held until clearAllKeys.
        screen.releaseKeys = false;
        screen.keyReleased(-99);
        assertTrue("latched until code clears it", screen.isKeyHeld(-99));
        screen.clearAllKeys();
        assertFalse(screen.isKeyHeld(-99));
    }

    @Test
    public void syncSkipsLateFramesAndDropsALongDebt() throws InterruptedException {
        screen.startTimer();
        Thread.sleep(250);
        // 250 ms against one 100 ms frame is 150 ms late, so drawing is skipped; each later sync
        // expects 100 ms more, which leaves it 50 ms late and then 50 ms early.
        screen.sync(100);
        assertFalse("150 ms late: skip", screen.canDraw);
        screen.sync(100);
        assertFalse("still 50 ms late", screen.canDraw);
        screen.sync(100);
        assertTrue("caught up", screen.canDraw);
        long start = System.currentTimeMillis();
        screen.sync(100);
        assertTrue("a drawn frame waits out the spare time", System.currentTimeMillis() - start >= 100);
        screen.startTimer();
        Thread.sleep(1000);
        // 900 ms late is more than eight 100 ms frames, so the debt is dropped: timeBalance goes
        // back to 0 and the frame is drawn.
        screen.sync(100);
        assertTrue("a debt past eight frames is dropped", screen.canDraw);
        assertEquals(0, screen.timeBalance);
    }
}
