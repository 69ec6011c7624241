/*
 * Checks that start-up creates the PR016 and PAC016 stores and a four-digit activation code. It
 * then forces demo mode and walks the registration dialog with a wrong code. STAR moves from the
 * activation code to the box and registration prompts, then from the refusal back to the menu.
 * fullVersion must stay false and the profile store empty.
 */
package EldeRio;

import static EldeRio.Host.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The profile's stores and activation code are made at start; the registration dialog,
 * which the menu offers only to a demo, refuses a wrong code.
 */
public class RegistrationTest {
    @Test
    public void aWrongCodeIsRefused() throws Exception {
        menu();
        assertTrue(midlet.gameCanvas.fullVersion);
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).containsAll(Arrays.asList("PR016", "PAC016")));
        RecordStore activation = RecordStore.openRecordStore("PAC016", false);
        String code = new String(activation.getRecord(1));
        activation.closeRecordStore();
        assertTrue(code, code.matches("\\d{4}"));
        // The check digit is the sum of 0, 1, 6 and the first three digits, modulo 10; for
        // example, digits 2, 3, 4 give 16 % 10 = 6, so the code is 2346.
        int sum = 0 + 1 + 6;
        for (int i = 0; i < 3; i++) {
            sum += code.charAt(i) - '0';
        }
        assertEquals("the check digit", sum % 10, code.charAt(3) - '0');

        // After fullVersion is cleared, one pick of item 2 is enough for hudTexts[3] to show the
        // registration entry.
        screen.fullVersion = false;
        choose(2);
        await("the menu", Host::inMenu);
        assertEquals("the demo's menu offers registration", screen.stringTable[73], midlet.hudTexts[3]);
        choose(3);
        await("the activation code", () -> shown(code));
        press(STAR);
        await("the box code prompt", () -> shown("ENTER BOX.CODE"));
        // Digit keys send their character codes, so each char presses that digit.
        for (char digit : "123456789012".toCharArray()) {
            press(digit);
        }
        press(STAR);
        await("the registration code prompt", () -> shown("ENTER REG.CODE"));
        press('7');
        press(STAR);
        await("the refusal", () -> shown("INVALID"));
        press(STAR);
        await("the menu", Host::inMenu);
        assertFalse(screen.fullVersion);
        RecordStore profile = RecordStore.openRecordStore("PR016", false);
        assertEquals(0, profile.getNumRecords());
        profile.closeRecordStore();
    }
}
