/*
 * Calls MainPRG's formatting, ranking, medal and attempt-scoring methods directly on the running
 * MIDlet while it waits in the menu. Each test writes per-slot arrays and reads the results back.
 * Slot arrays use indices 1 to 4 with index 0 unused, which set and slots handle.
 */
package EldeRio;

import static EldeRio.Host.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The rules MainPRG's events rest on, on the running MIDlet while it waits in the menu. */
public class RulesTest {
    @Before
    public void toMenu() {
        menu();
    }

    /**
     * Copies exactly four values into indices 1 to 4; fewer than four make arraycopy throw.
     */
    private static void set(int[] array, int... values) {
        System.arraycopy(values, 0, array, 1, 4);
    }

    private static int[] slots(int[] array) {
        return java.util.Arrays.copyOfRange(array, 1, 5);
    }

    @Test
    public void timesAndMetres() {
        // 64111 ms splits into minutes, seconds and hundredths as 1:04:11; fewer parts keep the
        // rightmost ones, and 9 ms truncates to 0:00:00. formatMeters turns 895 into 8.95.
        assertEquals("1:04:11", MainPRG.formatTime(64111, 3));
        assertEquals("0:09:79", MainPRG.formatTime(9790, 3));
        assertEquals("0:00:00", MainPRG.formatTime(9, 3));
        assertEquals("04:11", MainPRG.formatTime(64111, 2));
        assertEquals("11", MainPRG.formatTime(64111, 1));
        assertEquals("8.95", MainPRG.formatMeters(895));
        assertEquals("6.05", MainPRG.formatMeters(605));
    }

    @Test
    public void rankingsPutTiesInSlotOrder() {
        set(midlet.distanceRun, 100, 300, 300, 50);
        // Distances 100, 300, 300, 50: tied slots 2 and 3 keep slot order, rankOrder lists slots
        // by place, and rankPosition gives each slot's place.
        midlet.rankByDistance();
        assertArrayEquals(new int[] {2, 3, 1, 4}, slots(midlet.rankOrder));
        assertArrayEquals(new int[] {3, 1, 2, 4}, slots(midlet.rankPosition));

        set(midlet.bestMark, 9900, 9800, 9900, 10100);
        // Low first: 9800 in slot 2, then the 9900 tie in slot order 1, 3, then 10100.
        midlet.rankByMark(false);
        assertArrayEquals("lowest time first", new int[] {2, 1, 3, 4}, slots(midlet.rankOrder));
        midlet.rankByMark(true);
        assertArrayEquals("highest mark first", new int[] {4, 1, 3, 2}, slots(midlet.rankOrder));
        assertArrayEquals(new int[] {2, 4, 3, 1}, slots(midlet.placement));

        set(midlet.totalScore, 300, 10000, 300, 1);
        // Ranking follows totalScore, highest first.
        midlet.rankByScore();
        assertArrayEquals("a gold outweighs silvers", new int[] {2, 1, 3, 4}, slots(midlet.rankOrder));
    }

    @Test
    public void tiedAthletesShareAMedal() {
        for (int slot = 1; slot <= 4; slot++) {
            midlet.resetAthlete(slot);
        }
        set(midlet.bestMark, 500, 400, 500, 300);
        // Marks 500, 400, 500, 300 give two tied golds. Silver is skipped, and the next mark takes
        // bronze, scoring 10000 per gold and 1 per bronze.
        midlet.rankByMark(true);
        midlet.awardMedals();
        assertArrayEquals(new int[] {1, 0, 1, 0}, slots(midlet.firstPlaceCount));
        assertArrayEquals("no silver after two golds", new int[] {0, 0, 0, 0}, slots(midlet.secondPlaceCount));
        assertArrayEquals(new int[] {0, 1, 0, 0}, slots(midlet.thirdPlaceCount));
        assertArrayEquals(new int[] {10000, 1, 10000, 0}, slots(midlet.totalScore));
    }

    /**
     * Sets up slot 1 for one recordAttempt call: sets the event, reruns its setup, places the
     * athlete at distance and height offset, and clears phase, time and mark.
     */
    private void attempt(int event, int distance, int verticalOffset) {
        midlet.eventType = event;
        midlet.setupEvent();
        midlet.initAthlete(1);
        midlet.racePhase = 0;
        midlet.elapsedMillis = 0;
        midlet.currentMark[1] = 0;
        midlet.distanceRun[1] = distance;
        midlet.verticalOffset[1] = verticalOffset;
    }

    @Test
    public void attemptsAreMarkedOrSpent() {
        // Event 2, airborne at offset -40 and 1280 past 25000: the jump is marked 100 and not
        // spent.
        attempt(2, 25000 + 1280, -40);
        midlet.recordAttempt(1, 1);
        assertEquals("ten centimetres a pixel past the line", 100, midlet.currentMark[1]);
        assertEquals(0, midlet.attemptUsed[1]);

        // At 24800 on the ground the attempt is spent and counted in attemptsMade, with no mark.
        attempt(2, 24800, 0);
        midlet.attemptsMade[1] = 0;
        midlet.recordAttempt(1, 1);
        assertEquals("on the ground at the line", 1, midlet.attemptUsed[1]);
        assertEquals(1, midlet.attemptsMade[1]);
        assertEquals(0, midlet.currentMark[1]);

        // Event 4 with the bar at 220: offsets -150 and -132 both mark 220 and clear the bar, so a
        // higher jump is capped at the bar's height.
        attempt(4, 24800, -150);
        midlet.barCleared[1] = 0;
        midlet.recordAttempt(1, 1);
        assertEquals("capped at the bar", 220, midlet.currentMark[1]);
        assertEquals(1, midlet.barCleared[1]);

        attempt(4, 24800, -132);
        midlet.barCleared[1] = 0;
        midlet.recordAttempt(1, 1);
        assertEquals("exactly at the bar", 220, midlet.currentMark[1]);
        assertEquals(1, midlet.barCleared[1]);

        // In event 8, offset -300 falls under the bar, which spends the attempt and sets swaying.
        attempt(8, 24800, -300);
        midlet.swaying = false;
        midlet.recordAttempt(1, 1);
        assertEquals("under the bar", 1, midlet.attemptUsed[1]);
        assertTrue("the bar sways", midlet.swaying);

        // In event 9 the mark follows worldX: at 40000 it is 972 (-1953 + 3125 - 200), and at
        // 25000 it stays 0.
        attempt(9, 1000, -1);
        midlet.worldX[1] = 40000;
        midlet.recordAttempt(1, 1);
        assertEquals(-1953 + 3125 - 200, midlet.currentMark[1]);
        midlet.worldX[1] = 25000;
        midlet.currentMark[1] = 0;
        midlet.recordAttempt(1, 1);
        assertEquals("a short throw marks nothing", 0, midlet.currentMark[1]);
    }
}
