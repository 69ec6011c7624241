/*
 * Plays through every attempt of a meet, throwing only on player one's first turn and skipping the
 * rest, then checks that slots 1 to 4 each closed three attempts. The throw must leave with
 * positive horizontal and negative vertical velocity, land, and carry the mark the formula below
 * gives.
 */
package EldeRio;

import static EldeRio.Host.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Run-up, release with 2, flight under gravity, the mark where it lands, three each. */
public class ThrowTest {
    @Test
    public void aJavelinFliesAndIsMarkedWhereItLands() {
        menu();
        enterMeet(9);
        int[] attempts = new int[5];
        while (nextAttempt()) {
            int slot;
            // Because of attempts[1] == 0 only one throw is made, so bestMark must equal its mark.
            if (playerOnesTurn() && attempts[1] == 0) {
                runUp(22000);
                press(TWO);
                int release = midlet.launchVelocityY[1];
                assertTrue("released", midlet.launchVelocityX[1] > 0 && release < 0);
                await("the landing", () -> midlet.hasLanded[1]);
                assertTrue("gravity", midlet.launchVelocityY[1] > release);
                // Worked example: raceLength 1280 and worldX 6400 give -100 + 500 - 200 = 200.
                int mark = -(10 * midlet.raceLength >> 7) + (10 * midlet.worldX[1] >> 7) - 200;
                assertTrue(mark > 0);
                assertEquals(mark, midlet.currentMark[1]);
                slot = closeAttempt();
                assertEquals(mark, midlet.bestMark[1]);
            } else {
                slot = skipAttempt();
            }
            attempts[slot]++;
        }
        assertArrayEquals(new int[] {0, 3, 3, 3, 3}, attempts);
    }
}
