/*
 * Picks menu item 7, then waits until the game thread has ended and MicroEmulator no longer
 * reports this MIDlet as current.
 */
package EldeRio;

import static EldeRio.Host.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The last menu item ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitEndsTheMidlet() {
        menu();
        choose(7);
        await("the game thread to end", () -> !midlet.gameThread.isAlive());
        await("the host to take the MIDlet back", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
