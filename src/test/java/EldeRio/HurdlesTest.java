/*
 * Runs slot 1 through an event-6 attempt while holding RIGHT, without jumping until hurdle 1 is
 * hit. It then checks the speed drop, that UP and 2 each lift the runner (verticalOffset below
 * zero), and the per-hurdle hits in hurdleHit.
 */
package EldeRio;

import static EldeRio.Host.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Six hurdles; UP or 2 jumps; a grounded runner knocks a hurdle over at half speed. */
public class HurdlesTest {
    @Test
    public void aHitHurdleStaysDownAndHalvesTheSpeed() {
        menu();
        enterMeet(6);
        await("the start", () -> midlet.racePhase == 1);
        screen.keyPressed(RIGHT);
        int before = 0;
        // before keeps the speed from the last poll ahead of the hit, so the check compares
        // against the pre-hit speed.
        while (midlet.hurdleHit[1][1] == 0) {
            before = midlet.speed[1];
            sleep(1);
        }
        assertTrue("half speed: " + before + " to " + midlet.speed[1], midlet.speed[1] < before * 2 / 3);
        press(UP);
        assertTrue("UP jumps", midlet.verticalOffset[1] < 0);
        await("the ground", () -> midlet.verticalOffset[1] >= 0);
        press(TWO);
        assertTrue("2 jumps", midlet.verticalOffset[1] < 0);
        await("the result", () -> midlet.racePhase == 2, 60000);
        screen.keyReleased(RIGHT);
        int hit = 0;
        for (int hurdle = 1; hurdle <= 10; hurdle++) {
            hit += midlet.hurdleHit[1][hurdle];
        }
        assertEquals("the first stays down", 1, midlet.hurdleHit[1][1]);
        // The two jumps may or may not clear a hurdle, so five or six hits pass; index 7 must stay
        // zero.
        assertTrue("six hurdles, five or six hit on the ground: " + hit, hit >= 5 && hit <= 6);
        assertEquals(0, midlet.hurdleHit[1][7]);
        closeAttempt();
    }
}
