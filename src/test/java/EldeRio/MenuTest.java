/*
 * Checks each main-menu item. Host.menu() runs before every test, and all tests in the class share
 * one running MIDlet. Each test therefore first drives the setting it checks to a known value, by
 * stepping to item 1 or by chooseUntil, before asserting a sequence.
 */
package EldeRio;

import static EldeRio.Host.*;
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

/** Jobs 3 to 8: the main menu and its items. */
public class MenuTest {
    @Before
    public void toMenu() {
        menu();
    }

    @Test
    public void arrowsStepThroughSevenItemsWithWrap() {
        // An earlier test may have left another item selected.
        while (midlet.menuSelection != 1) {
            press(UP);
        }
        int[] steps = {UP, DOWN, RIGHT, LEFT, LEFT, DOWN};
        // From item 1, UP and LEFT both wrap to 7, and DOWN and RIGHT step forward, over a ring of
        // seven.
        int[] expected = {7, 1, 2, 1, 7, 1};
        for (int i = 0; i < steps.length; i++) {
            press(steps[i]);
            assertEquals(expected[i], midlet.menuSelection);
        }
        assertTrue(inMenu());
        assertTrue(shown("Play"));
        assertEquals(7, midlet.menuSize);
    }

    @Test
    public void playersStepOneToFourAndBack() {
        for (int i = 0; i < 4; i++) {
            int before = midlet.playerCount;
            choose(2);
            await("the menu", Host::inMenu);
            // Each pick steps the count 1, 2, 3, 4, 1; for example, from 4, 4 % 4 + 1 gives 1.
            assertEquals(before % 4 + 1, midlet.playerCount);
        }
        assertTrue(shown("Players:" + midlet.playerCount));
    }

    @Test
    public void eventStepsThroughTenEventsAndAllEvents() {
        // Starting at 11 makes the next pick wrap to 1, so the loop sees 1 to 11 in order.
        chooseUntil(3, () -> midlet.selectedEvent == 11);
        for (int event = 1; event <= 11; event++) {
            choose(3);
            await("the menu", Host::inMenu);
            assertEquals(event, midlet.selectedEvent);
            // Event 11 spans events 1 to 10; a single event sets both bounds to itself.
            assertEquals(event == 11 ? 1 : event, midlet.firstEvent);
            assertEquals(event == 11 ? 10 : event, midlet.lastEvent);
        }
        assertEquals("Event:All events", midlet.hudTexts[3]);
        choose(3);
        await("the menu", () -> shown("Event:100 m"));
    }

    @Test
    public void helpScrollsSkipsBackAndEnds() {
        choose(4);
        await("the help", () -> shown("HOW TO PLAY"));
        assertEquals("help lines read", 31, screen.lineCount);
        // DOWN is held rather than pressed, so the help keeps scrolling until its footer line and
        // the Help label show together.
        screen.keyPressed(DOWN);
        await("the end of the help", () -> texts().containsAll(java.util.Arrays.asList("*: pause  #: quit", "Help")));
        screen.keyReleased(DOWN);
        assertFalse(shown("HOW TO PLAY"));
        screen.keyPressed(UP);
        await("the start of the help", () -> shown("HOW TO PLAY"));
        screen.keyReleased(UP);
        press(POUND);
        await("the menu", Host::inMenu);
    }

    @Test
    public void aboutShowsTheVersionInItsFifthLine() {
        choose(5);
        await("the about text", () -> texts().containsAll(java.util.Arrays.asList("Athletics", "1.0.0", "Help")));
        assertFalse(shown("version"));
        press(SELECT);
        await("the menu", Host::inMenu);
    }

    @Test
    public void soundStepsTheVolumeAndRestartsOrStopsTheMusic() {
        // Volume 50 is a known point in the cycle; from it, each pick adds 16 up to 98, then wraps
        // to 0 and then 16.
        chooseUntil(6, () -> screen.volume == 50);
        int[] levels = {66, 82, 98, 0, 16};
        String[] labels = {"Sound >>>>", "Sound >>>>>", "Sound >>>>>>", "Sound X", "Sound >"};
        for (int i = 0; i < levels.length; i++) {
            choose(6);
            await("the menu", Host::inMenu);
            assertEquals(levels[i], screen.volume);
            assertEquals(labels[i], midlet.hudTexts[6]);
            // At volume 0 the music Player is left PREFETCHED, which in the media API means
            // stopped but ready; at other levels it is STARTED.
            assertEquals(levels[i] == 0 ? Player.PREFETCHED : Player.STARTED, player(1).getState());
        }
    }
}
