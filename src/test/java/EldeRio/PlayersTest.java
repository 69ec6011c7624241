/*
 * In a two-human 100 m meet, checks that slots 3 and 4 are computer-run. Player 2's lane must
 * finish by itself during player 1's fast-forwarded attempt, and player 2 then gets a turn of
 * their own before the event ends.
 */
package EldeRio;

import static EldeRio.Host.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Human players take turns; in a race the other humans' lanes run by themselves. */
public class PlayersTest {
    @Test
    public void twoPlayersTakeTurnsAtTheHundredMetres() {
        menu();
        chooseUntil(2, () -> midlet.playerCount == 2);
        enterMeet(1);
        assertArrayEquals(new int[] {0, 0, 1, 1}, java.util.Arrays.copyOfRange(midlet.isComputer, 1, 5));
        assertTrue(shown("1" + screen.stringTable[28]));
        press(SELECT);
        await("the result", () -> midlet.racePhase == 2);
        assertTrue("player 2's lane ran by itself", midlet.hasLanded[2]);
        // The self-run lane's mark must be 99999, while both best marks must end below that value.
        assertEquals(99999, midlet.currentMark[2]);
        closeAttempt();
        assertTrue("player 2's turn", nextAttempt());
        assertTrue(shown("2" + screen.stringTable[28]));
        skipAttempt();
        assertFalse(nextAttempt());
        assertTrue(midlet.bestMark[1] < 99999 && midlet.bestMark[2] < 99999);
    }
}
