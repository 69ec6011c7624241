/*
 * Plays a meet through events 1 to 10 and checks that a broken world record carries into the next
 * meet. It first backs out of the nation picker with POUND and checks the menu music in sound slot
 * 1 still plays. It then picks nation 3, fast-forwards every attempt, and per event checks the
 * stored record against the best of the old record and the four best marks, plus at least one
 * gold. Finally it starts the last event whose record fell and looks for the new mark and holder's
 * nation in its preview.
 */
package EldeRio;

import static EldeRio.Host.*;
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * Jobs 10 and 16: a meet of all events, from the nation picker to the final standings, and the
 * world records its marks beat, shown in the next preview.
 */
public class MeetTest {
    @Test
    public void allEventsFromTheNationsToTheFinalStandings() {
        menu();
        choose(1);
        String title = "1" + screen.stringTable[28] + ": " + screen.stringTable[27];
        await("the nation picker", () -> shown(title));
        // POUND in the nation picker goes back to the menu without starting a meet.
        press(POUND);
        await("the menu", Host::inMenu);
        assertEquals(Player.STARTED, player(1).getState());

        choose(1);
        await("the nation picker", () -> shown(title));
        assertTrue(shown(screen.stringTable[41]));
        // UP wraps to index 29; three DOWN presses then reach 3, which holds only if 29 wraps on
        // to 1.
        press(UP);
        assertEquals(29, midlet.pickIndex);
        for (int i = 0; i < 3; i++) {
            press(DOWN);
        }
        assertEquals(3, midlet.pickIndex);
        await("the map at the marker", () -> screen.globeX == screen.spriteWidth[3]
                && screen.globeY == screen.spriteHeight[3]);
        assertTrue(shown(screen.stringTable[43]));
        press(SELECT);
        await("the opening", () -> shown(screen.stringTable[39]));
        assertEquals(3, midlet.athleteId[1]);
        // Each pair of slots is compared, so the four athleteIds must all differ.
        for (int slot = 2; slot <= 4; slot++) {
            for (int other = 1; other < slot; other++) {
                assertNotEquals("distinct nations", midlet.athleteId[other], midlet.athleteId[slot]);
            }
        }
        assertNotNull("the torch", screen.images[24]);
        press(SELECT);

        // broken keeps the last event whose record changed; zero means none did.
        int broken = 0;
        for (int event = 1; event <= 10; event++) {
            int e = event;
            await("the preview of event " + e, () -> midlet.currentEvent == e && shown(screen.stringTable[34]));
            assertTrue(shown(screen.stringTable[40 + midlet.recordHolderId[e]]));
            int record = midlet.recordMark[e];
            // golds starts at minus the gold counts before the event, so after the counts are
            // added back it holds the golds won in this event.
            int golds = 0;
            for (int slot = 1; slot <= 4; slot++) {
                golds -= midlet.firstPlaceCount[slot];
            }
            press(SELECT);
            while (nextAttempt()) {
                skipAttempt();
            }
            boolean higher = midlet.higherIsBetter;
            // The expected record starts from the old one and takes any better best mark, higher
            // or lower per higherIsBetter; for example, a record of 9790 with marks 9800 and 9700
            // in a lower-is-better event gives 9700.
            int best = record;
            for (int slot = 1; slot <= 4; slot++) {
                int mark = midlet.bestMark[slot];
                best = higher ? Math.max(best, mark) : Math.min(best, mark);
                golds += midlet.firstPlaceCount[slot];
            }
            assertEquals("the record of event " + e, best, midlet.recordMark[e]);
            if (best != record) {
                broken = e;
                boolean holder = false;
                // At least one slot holding the new mark must have the nation now stored as the
                // holder.
                for (int slot = 1; slot <= 4; slot++) {
                    holder |= midlet.bestMark[slot] == best && midlet.athleteId[slot] == midlet.recordHolderId[e];
                }
                assertTrue("the new holder's nation", holder);
            }
            assertTrue("a gold at least", golds >= 1);
            press(SELECT);
        }
        await("the final standings", () -> shown(screen.stringTable[35]));
        press(SELECT);
        await("the menu", Host::inMenu);
        assertEquals(Player.STARTED, player(1).getState());

        assertTrue("a record fell", broken > 0);
        int e = broken;
        // Events 1, 5, 6 and 10 show their record with formatTime, the rest as metres with an "m."
        // suffix.
        boolean race = e == 1 || e == 5 || e == 6 || e == 10;
        String mark = race ? MainPRG.formatTime(midlet.recordMark[e], 3) : MainPRG.formatMeters(midlet.recordMark[e]) + "m.";
        // Sets the menu's event to the one whose record fell and starts a one-event meet to reach
        // its preview.
        chooseUntil(3, () -> midlet.selectedEvent == e);
        choose(1);
        await("the nation picker", () -> shown(title));
        press(SELECT);
        await("the opening", () -> shown(screen.stringTable[39]));
        press(SELECT);
        await("the next preview", () -> shown(mark) && shown(screen.stringTable[40 + midlet.recordHolderId[e]]));
        press(POUND);
        await("the menu", Host::inMenu);
    }
}
