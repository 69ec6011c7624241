/*
 * Checks loading in two stages: at the picker only its own image is loaded and the bar has not
 * moved, and after the menu is reached all nine images are present and the music has started.
 */
package EldeRio;

import static EldeRio.Host.*;
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** The host opens the MIDlet; the picker, then the loading bar, then the menu. */
public class StartTest {
    @Test
    public void startLoadsEverythingAndReachesTheMenu() {
        start();
        assertNotNull("the picker's map", screen.images[1]);
        assertEquals("nothing loads behind the picker", 0, screen.loadProgress);
        menu();
        assertEquals(9, screen.loadTotal);
        // Nine images are counted, but the bar stops at 8, one short of loadTotal.
        assertEquals("the bar advanced for each image after the splash", 8, screen.loadProgress);
        assertFalse(screen.showProgress);
        for (int image : new int[] {3, 6, 7, 8, 9, 150, 160, 161, 162}) {
            assertNotNull("image " + image, screen.images[image]);
        }
        await("the menu music", () -> player(1) != null && player(1).getState() == Player.STARTED);
    }
}
