import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.Message;
import org.microemu.device.DeviceFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** MORE GAMES (a class of its own, because the MIDlet ends). */
public class MoreGamesTest extends Phone {
    @Test // MORE GAMES: platformRequest(http://wap.acme.example/), the fallback page, then state -1 ends the MIDlet
    public void moreGamesRequestsTheSiteAndQuits() throws Exception {
        List<String> messages = new CopyOnWriteArrayList<>();
        // the headless phone answers the request with false and only reports the URL as a message
        Message.addListener((level, title, text, thrown) -> messages.add(text));
        startAtMenu();
        // the pages of the web link screen (their panel colour at the left edge): is there white text in the link lines at 7/10 and 9/10?
        List<boolean[]> pages = new CopyOnWriteArrayList<>();
        Object display = DeviceFactory.getDevice().getDeviceDisplay();
        Field context = display.getClass().getDeclaredField("context");
        context.setAccessible(true);
        ((EmulatorContext) context.get(display)).getDisplayComponent().addDisplayRepaintListener(image -> {
            // One frame of the 240x320 screen set up in Phone.start, row by row, so pixel (x, y)
            // sits at y * 240 + x.
            int[] rgb = new int[240 * 320];
            image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
            // Only frames whose pixel at x 3, y 160 has the panel colour count as link-screen
            // pages. The alpha byte is masked off before comparing.
            if ((rgb[160 * 240 + 3] & 0xffffff) == 0x926d00) {
                // 224 and 288 are 7/10 and 9/10 of the 320-pixel height.
                pages.add(new boolean[] {white(rgb, 224), white(rgb, 288)});
            }
        });
        // Each row is reached and checked before the next press, so a lost press is retried
        // instead of skipping a row.
        for (int row = 1; row <= 4; row++) {
            int next = row;
            pressUntil(NEXT, () -> num("selected") == next);
        }
        // State 11 and -1 both count, because the MIDlet can end before state 11 is ever seen.
        pressUntil(OK, () -> num("state") == 11 || num("state") == -1);
        await("the MIDlet ends", Phone::destroyed);
        await("the URL request", () -> messages.stream().anyMatch(m -> m.endsWith(" http://wap.acme.example/")));
        assertEquals(-1, num("state"));
        assertFalse((Boolean) get("platformRequested")); // false: the phone does not need the MIDlet to exit first
        // the last frame is the fallback page, drawn once the request has failed
        boolean[] page = pages.get(pages.size() - 1);
        assertTrue("the site's address is shown", page[0]);
        assertFalse("the link's \"URL\" placeholder is shown", page[1]);
    }

    /**
     * Scans the full width of a 14-row band from top. True on the first pure white pixel, false if
     * there is none.
     */
    private static boolean white(int[] rgb, int top) {
        for (int i = top * 240; i < (top + 14) * 240; i++) {
            if ((rgb[i] & 0xffffff) == 0xffffff) {
                return true;
            }
        }
        return false;
    }
}
