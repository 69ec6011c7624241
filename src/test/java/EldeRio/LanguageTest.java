/*
 * Checks the start-up language picker: two languages are found, English at index 1 is selected,
 * arrows switch between the two, and entering the menu on index 2 loads Italian strings into
 * stringTable and hudTexts.
 */
package EldeRio;

import static EldeRio.Host.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** A flag per language file; any arrow steps back one language; select loads it. */
public class LanguageTest {
    @Test
    public void arrowsStepBackAndSelectLoadsTheLanguage() {
        start();
        assertEquals(2, screen.languageCount);
        assertEquals(1, screen.language);
        assertTrue(shown("English"));
        // With two languages, stepping back from 1 wraps to 2, so each press alternates.
        int[] steps = {RIGHT, LEFT, UP, DOWN, LEFT};
        int[] expected = {2, 1, 2, 1, 2};
        for (int i = 0; i < steps.length; i++) {
            press(steps[i]);
            assertEquals(expected[i], screen.language);
        }
        assertTrue(shown("Italiano"));
        menu();
        assertEquals("Atletica", screen.stringTable[1]);
        assertEquals("Gioca", midlet.hudTexts[1]);
        assertTrue(shown("Gioca"));
        assertEquals("Italia", screen.stringTable[40 + 2]);
    }
}
