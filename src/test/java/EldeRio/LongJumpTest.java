/*
 * Plays an event-2 meet and branches on whose attempt has begun. The first computer attempt gets a
 * single SELECT, to check it reaches a result; later ones use skipAttempt. Slot 1 jumps on its
 * first try, keeping the mark. On its second it runs on without jumping, and its third is skipped.
 * attempts counts the closed attempts per slot.
 */
package EldeRio;

import static EldeRio.Host.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Run-up, take-off before the line, the mark, the spent attempt, three each, the best. */
public class LongJumpTest {
    @Test
    public void threeAttemptsEachAndTheBestMarkCounts() {
        menu();
        enterMeet(2);
        int[] attempts = new int[5];
        int jump = 0;
        while (nextAttempt()) {
            int slot;
            boolean playerOne = playerOnesTurn();
            // No computer attempt has closed yet, so this is the first one.
            if (!playerOne && attempts[2] + attempts[3] + attempts[4] == 0) {
                press(SELECT);
                await("the result or a cancel", () -> midlet.racePhase == 2 || !midlet.abortRequested);
                assertEquals("select fast-forwards a jump through its take-off", 2, midlet.racePhase);
                slot = closeAttempt();
            } else if (!playerOne) {
                slot = skipAttempt();
            } else if (attempts[1] == 0) {
                runUp(22500);
                press(TWO);
                await("the result", () -> midlet.racePhase == 2);
                jump = midlet.currentMark[1];
                assertTrue("a mark past the line: " + jump, jump > 100);
                assertTrue(shown(MainPRG.formatMeters(jump) + " m."));
                slot = closeAttempt();
            } else if (attempts[1] == 1) {
                // The run goes on without a take-off until the phase turns to a result.
                runUp(26000);
                await("the result", () -> midlet.racePhase == 2);
                assertEquals("reaching the line on the ground spends it", 1, midlet.attemptUsed[1]);
                assertEquals(0, midlet.currentMark[1]);
                assertTrue(shown(screen.stringTable[31]));
                slot = closeAttempt();
            } else {
                slot = skipAttempt();
            }
            attempts[slot]++;
        }
        // Index 0 is unused; each of the four slots must have exactly three attempts.
        assertArrayEquals(new int[] {0, 3, 3, 3, 3}, attempts);
        // The test expects the first jump to stay slot 1's best over the spent second attempt and
        // the fast-forwarded third.
        assertEquals("the best of the three counts", jump, midlet.bestMark[1]);
    }
}
