/*
 * Walks one event-1 attempt through its keys using the Host helpers. STAR pauses and resumes.
 * Hiding the canvas mutes the sound and pauses. SELECT resumes from the pause and then
 * fast-forwards to the result. POUND leaves a new meet for the menu. Each step starts from the
 * state the one before left, so the order matters.
 */
package EldeRio;

import static EldeRio.Host.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** The * key pauses, a hidden canvas mutes and pauses, select fast-forwards, # quits. */
public class AttemptKeysTest {
    @Test
    public void pauseHideFastForwardAndQuit() {
        menu();
        enterMeet(1);
        String pause = screen.stringTable[13];
        press(STAR);
        await("the pause screen", () -> shown(pause));
        // If frameTick is unchanged after 300 ms, the game loop has stopped advancing.
        int frame = midlet.frameTick;
        sleep(300);
        assertEquals("the attempt waits", frame, midlet.frameTick);
        press(STAR);
        await("the attempt again", () -> midlet.frameTick != frame);

        Display display = Display.getDisplay(midlet);
        // A blank Form replaces the canvas as the current Displayable, which hides it.
        display.setCurrent(new Form(""));
        await("the mute", () -> screen.volume == 0);
        assertEquals("Sound X", midlet.hudTexts[6]);
        display.setCurrent(screen);
        await("the pause screen", () -> shown(pause));
        int paused = midlet.frameTick;
        press(SELECT);
        await("the attempt again", () -> midlet.frameTick != paused);

        long start = System.currentTimeMillis();
        press(SELECT);
        await("the result", () -> midlet.racePhase == 2);
        // Over 90000 ms of race time in under 5 s of wall time shows the fast-forward outruns real
        // time.
        assertTrue("90 s of race time, fast", midlet.elapsedMillis > 90000
                && System.currentTimeMillis() - start < 5000);
        closeAttempt();
        finishMeet();

        enterMeet(1);
        press(POUND);
        await("the menu", Host::inMenu);
    }
}
