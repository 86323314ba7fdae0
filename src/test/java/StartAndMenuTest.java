import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Start-up and the sound prompt, the main menu, the exit prompt. */
public class StartAndMenuTest extends Phone {
    @Test
    public void soundPromptMainMenuAndExit() throws Exception {
        start();
        // the prompt comes after the splashes, with NO pre-selected; PREV picks YES
        await("sound prompt", () -> num("state") == 0 && num("stateFrame") == 10 && num("selected") == 1);
        pressUntil(PREV, () -> num("selected") == 0);
        pressUntil(OK, () -> num("state") == 1);
        // flags[0] is set by answering YES.
        assertEquals(true, ((boolean[]) get("flags"))[0]);

        // six rows that wrap: PREV from PLAY lands on EXIT
        await("menu set up", () -> num("stateFrame") > 1);
        pressUntil(PREV, () -> num("selected") == 5);
        pressUntil(NEXT, () -> num("selected") == 0);
        // BACK asks whether to exit; NO returns to the menu
        pressUntil(BACK, () -> num("state") == 10);
        pressUntil(NEXT, () -> num("selected") == 1);
        pressUntil(OK, () -> num("state") == 1);
        // EXIT row, OK, then YES (pre-selected) quits
        pressUntil(PREV, () -> num("selected") == 5);
        pressUntil(OK, () -> num("state") == 10);
        // YES is pre-selected at the exit prompt, so OK alone quits (state -1).
        pressUntil(OK, () -> num("state") == -1);
        await("the MIDlet ends", Phone::destroyed);
    }
}
