/*
 * Drives one meet from the menu through the start, a jump and the crowd back to the menu, checking
 * that each sound slot's Player reaches STARTED in turn.
 */
package EldeRio;

import static EldeRio.Host.*;
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** Start signal, jump, crowd and menu music through the host's Player. */
public class SoundTest {
    @Test
    public void eachSoundReachesStarted() {
        menu();
        enterMeet(2);
        // The start sound is only checked once racePhase has become 1.
        await("the start", () -> midlet.racePhase == 1);
        assertEquals("start", Player.STARTED, player(3).getState());
        runUp(22500);
        press(TWO);
        assertEquals("jump", Player.STARTED, player(2).getState());
        await("the crowd", () -> player(4) != null && player(4).getState() == Player.STARTED);
        press(POUND);
        await("the menu", Host::inMenu);
        assertEquals("music", Player.STARTED, player(1).getState());
    }
}
