package EldeRio;

import static EldeRio.Host.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The bar starts at 2.20 m and rises after each round, in smaller steps near the record;
 * a cleared height sits out the round; three failures at a height put an athlete out.
 */
public class HighJumpTest {
    @Test
    public void roundsRaiseTheBarUntilEveryoneIsOut() {
        menu();
        enterMeet(4);
        assertTrue(shown("2.20 m."));
        List<int[]> log = new ArrayList<>(); // slot, bar, cleared
        while (nextAttempt()) {
            int bar = midlet.barHeight;
            int slot;
            if (playerOnesTurn() && bar <= 240) {
                runUp(22900);
                press(TWO);
                slot = closeAttempt();
                assertTrue("player 1 clears " + bar, cleared);
            } else {
                slot = skipAttempt();
            }
            log.add(new int[] {slot, bar, cleared ? 1 : 0});
        }
        int bar = 220;
        int[] failures = new int[5];
        boolean[] out = new boolean[5];
        boolean[] sitsOut = new boolean[5];
        for (int[] attempt : log) {
            if (attempt[1] != bar) {
                bar += bar >= 240 ? 1 : bar >= 230 ? 5 : 10;
                assertEquals("the next round's bar", bar, attempt[1]);
                for (int slot = 1; slot <= 4; slot++) {
                    out[slot] |= failures[slot] >= 3;
                    failures[slot] = 0;
                    sitsOut[slot] = false;
                }
            }
            int slot = attempt[0];
            assertFalse("slot " + slot + " is out at " + bar, out[slot] || sitsOut[slot]);
            sitsOut[slot] = attempt[2] == 1;
            failures[slot] += 1 - attempt[2];
            assertTrue(failures[slot] <= 3);
        }
        assertTrue("player 1 went on to 2.41", bar >= 241);
    }
}
