/*
 * Loads sounds into slots 1 to 4 with priorities 1, 2, 1 and 9, then checks through their Players
 * that a higher priority blocks a lower one, that a replay restarts and that an equal priority
 * takes over; a path that fails to load leaves its slot null.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

import EldeRio.Host;

/** SoundPlayer's priorities and restarts, through MicroEmulator's Player. */
public class SoundPlayerTest {
    @Test
    public void priorityBlocksLowerSoundsAndReplayRestarts() {
        SoundPlayer sound = new SoundPlayer(new GameScreen(Host.start()));
        sound.load(1, "/sound/music.mid", 1);
        sound.load(2, "/sound/jump.mid", 2);
        sound.load(3, "/sound/START.MID", 1);
        sound.load(4, "/sound/none.mid", 9);
        Player[] players = Host.players(sound);
        assertNull("a missing sound leaves its slot empty", players[4]);
        assertFalse(sound.play(4, 50, 1));

        assertTrue(sound.play(2, 50, 1));
        assertFalse("a lower priority waits", sound.play(1, 50, 1));
        assertEquals(Player.STARTED, players[2].getState());
        assertTrue("the same sound restarts", sound.play(2, 50, 1));
        assertEquals(Player.STARTED, players[2].getState());
        sound.stop(2);
        assertEquals(Player.PREFETCHED, players[2].getState());

        assertTrue(sound.play(1, 50, -1));
        assertTrue("an equal priority interrupts", sound.play(3, 50, 1));
        // Slot 1, displaced by slot 3, drops back to PREFETCHED as a stopped sound does.
        assertEquals(Player.PREFETCHED, players[1].getState());
    }
}
