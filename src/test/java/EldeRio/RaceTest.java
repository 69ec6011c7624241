/*
 * Runs slot 1 through a 100 m attempt. It checks the start marker, raceTick at 170 or more once
 * racing begins, the start sound in slot 3, fatigue building while RIGHT is held, four runners in
 * distinct lanes, and finish times formatted and placed in order.
 */
package EldeRio;

import static EldeRio.Host.*;
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** Start lights and sound, running with RIGHT, four lanes, markers, times and places. */
public class RaceTest {
    @Test
    public void aHundredMetresFromTheLightsToThePlaces() {
        menu();
        enterMeet(1);
        assertTrue("the start marker", shown(screen.stringTable[2]));
        await("the start", () -> midlet.racePhase == 1);
        assertTrue("the lights turned", midlet.raceTick >= 170);
        assertEquals("the start signal", Player.STARTED, player(3).getState());
        screen.keyPressed(RIGHT);
        sleep(1500);
        assertTrue("fatigue builds while RIGHT is held", midlet.fatigue[1] > 100);
        screen.keyReleased(RIGHT);
        for (int slot = 1; slot <= 4; slot++) {
            // The bound rises by 100 per slot; for example, slot 1 must pass -1300 and slot 4
            // -1000.
            assertTrue("runner " + slot + " runs", midlet.distanceRun[slot] > slot * 100 - 1400);
            for (int other = 1; other < slot; other++) {
                assertNotEquals("a lane each", midlet.groundY[other], midlet.groundY[slot]);
            }
        }
        // runUp ends once slot 1 reaches raceLength or the phase leaves racing.
        runUp(midlet.raceLength);
        awaitDrawnResult();
        for (int slot = 1; slot <= 4; slot++) {
            assertTrue(MainPRG.formatTime(midlet.bestMark[slot], 3).matches("\\d:\\d\\d:\\d\\d"));
            for (int other = 1; other <= 4; other++) {
                // A strictly lower time must give a strictly smaller placement; ties are not
                // checked.
                if (midlet.bestMark[slot] < midlet.bestMark[other]) {
                    assertTrue("places by time", midlet.placement[slot] < midlet.placement[other]);
                }
            }
        }
        assertTrue(shown(MainPRG.formatTime(midlet.bestMark[1], 3)));
        closeAttempt();
    }
}
