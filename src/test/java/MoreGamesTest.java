import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.microemu.app.ui.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J27 MORE GAMES (a class of its own, because the MIDlet ends). */
public class MoreGamesTest extends Phone {
    @Test // J27 MORE GAMES: platformRequest(http://wap.acme.example/), then state -1 ends the MIDlet
    public void moreGamesRequestsTheSiteAndQuits() throws Exception {
        List<String> messages = new CopyOnWriteArrayList<>();
        // the headless phone answers the request with false and only reports the URL as a message
        Message.addListener((level, title, text, thrown) -> messages.add(text));
        startAtMenu();
        for (int row = 1; row <= 4; row++) {
            int next = row;
            pressUntil(NEXT, () -> num("selected") == next);
        }
        pressUntil(OK, () -> num("state") == 11 || num("state") == -1);
        await("the MIDlet ends", Phone::destroyed);
        await("the URL request", () -> messages.stream().anyMatch(m -> m.endsWith(" http://wap.acme.example/")));
        assertEquals(-1, num("state"));
        assertFalse((Boolean) get("platformRequested")); // false: the phone does not need the MIDlet to exit first
    }
}
