import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** Save/load, OPTIONS, HELP, CREDITS, music, suspend/resume; sound is answered NO. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrontEndTest extends Phone {
    /**
     * Must be the game's record store name.
     */
    static final String STORE = "Germany2005Za";

    @Test // CREDITS: locked; 1,3,7,9,0 unlocks, a wrong key drops the typed part; unlocked, NEXT turns pages
    public void credits() throws Exception {
        openFromMenu(3, 9);
        await("set-up", () -> num("stateFrame") > 1);
        press(35); // clearKeys at set-up: the first key pressed after it is never delivered (jobs.md 0.1)
        await("queue drained", () -> num("keyCount") == -1);
        type(49, 1);
        type(51, 2);
        type(49, 0); // a 1 where the 7 belongs resets the sequence
        assertFalse((Boolean) get("codeEntered"));
        type(49, 1);
        type(51, 2);
        type(55, 3);
        type(57, 4);
        type(48, 0);
        assertTrue((Boolean) get("codeEntered"));
        // Unlocked, NEXT turns to the second page.
        pressUntil(NEXT, () -> num("selected") == 1);
        pressUntil(BACK, () -> num("state") == 1);
    }

    @Test // HELP: NEXT/OK page forward (PREV back) through the 4 pages, then the main menu
    public void help() throws Exception {
        openFromMenu(2, 5);
        pressUntil(NEXT, () -> num("selected") == 1);
        pressUntil(PREV, () -> num("selected") == 0);
        pressUntil(OK, () -> num("selected") == 1);
        pressUntil(NEXT, () -> num("selected") == 2);
        pressUntil(OK, () -> num("selected") == 3);
        // NEXT on the last page returns to the main menu.
        pressUntil(NEXT, () -> num("state") == 1);
    }

    @Test // sound off plays nothing; sound on plays the click; playerUpdate END_OF_MEDIA clears musicState except tracks 7, 8
    public void music() throws Exception {
        toMenuRow(0);
        // The sound prompt was answered NO, so sound starts off.
        assertFalse(((boolean[]) get("flags"))[0]);
        pressUntil(NEXT, () -> num("selected") == 1); // the cursor click is playMusic(1)
        // -1: no track has played.
        assertEquals(-1, num("currentTrack"));
        assertNull(get("midiPlayer"));
        ((boolean[]) get("flags"))[0] = true;
        try {
            pressUntil(NEXT, () -> num("currentTrack") == 1); // no audio device: the player exists but is silent
            assertNotNull(get("midiPlayer"));
            assertEquals(1, num("musicState"));
            endOfMedia();
            assertEquals(0, num("musicState"));
            for (int track : new int[] {7, 8}) {
                set("currentTrack", track);
                set("musicState", (byte) 1);
                endOfMedia();
                assertEquals(1, num("musicState"));
            }
        } finally {
            ((boolean[]) get("flags"))[0] = false;
        }
    }

    @Test // OPTIONS: SOUND flips flags[0]; CONTROL, CLASSICAL, OK saves record 5 = "0"; BACK leaves CONTROL unchanged
    public void options() throws Exception {
        openFromMenu(1, 6);
        pressUntil(OK, () -> ((boolean[]) get("flags"))[0]);
        pressUntil(OK, () -> !((boolean[]) get("flags"))[0]);
        pressUntil(NEXT, () -> num("selected") == 1);
        pressUntil(OK, () -> num("state") == 8);
        pressUntil(NEXT, () -> num("selected") == 1);
        pressUntil(OK, () -> num("state") == 6);
        assertFalse((Boolean) get("arcadeControl"));
        // Classical control is stored as "0".
        assertEquals("0", record(5));
        pressUntil(NEXT, () -> num("selected") == 1);
        pressUntil(OK, () -> num("state") == 8);
        pressUntil(PREV, () -> num("selected") == 0);
        pressUntil(BACK, () -> num("state") == 6);
        assertFalse((Boolean) get("arcadeControl"));
        pressUntil(BACK, () -> num("state") == 1);
    }

    @Test // saveState(1..6) then loadSettings reads back the group table (round < 3) and the bracket (round >= 3)
    public void saveAndLoad() throws Exception {
        toMenuRow(0);
        byte[][] grid = new byte[4][7];
        for (int i = 0; i < 28; i++) {
            // Values -5..22, so negative bytes must round-trip too.
            grid[i / 7][i % 7] = (byte) (i - 5);
        }
        byte[][] bracket = {{0, 1, 2, 3, 4, 5, 6, 7}, {8, 9, 10, 11}, {12, 13}, {14}};
        set("groupWinner", (byte) 2);
        set("group", (byte) 3);
        set("groupTeams", new byte[] {4, 5, 6, 7});
        set("groupTable", grid);
        set("savedB", (byte) 2);
        // The finally puts round back to -1, so later tests see no CONTINUE.
        try {
            set("round", (byte) 1);
            // round 1 < 3 saves the group table.
            saveAndReload();
            assertEquals(1, num("round"));
            assertEquals(2, num("groupWinner"));
            assertEquals(3, num("group"));
            assertArrayEquals(new byte[] {4, 5, 6, 7}, (byte[]) get("groupTeams"));
            assertArrayEquals(grid, (byte[][]) get("groupTable"));

            set("round", (byte) 4);
            set("bracketSlot", (byte) 5);
            set("bracket", bracket);
            // round 4 >= 3 saves the bracket.
            saveAndReload();
            assertEquals(4, num("round"));
            assertEquals(5, num("bracketSlot"));
            assertArrayEquals(bracket, (byte[][]) get("bracket"));
            assertEquals(2, num("savedB")); // the last record
        } finally {
            set("round", (byte) -1);
        }
    }

    @Test // a missing store: loadSettings keeps the defaults (round -1, so no CONTINUE) and creates an empty store
    public void saveAndLoadEmptyStore() throws Exception {
        toMenuRow(0);
        // The store is deleted so loadSettings finds none.
        RecordStore.deleteRecordStore(STORE);
        set("arcadeControl", false);
        set("setupKey1", 0);
        set("flags", null);
        // Non-default values were set first, so restored defaults are visible.
        call("loadSettings");
        assertEquals(-1, num("round"));
        assertTrue((Boolean) get("arcadeControl"));
        assertEquals(8, num("setupKey1"));
        assertFalse(((boolean[]) get("flags"))[0]);
        RecordStore rs = RecordStore.openRecordStore(STORE, false);
        assertEquals(0, rs.getNumRecords());
        rs.closeRecordStore();
    }

    @Test // the phone's pauseApp/startApp: the same canvas stays current and the screen is redrawn whole
    public void suspendAndResume() throws Exception {
        openFromMenu(1, 6); // OPTIONS repaints fully only on demand
        await("first draw", () -> num("needsRedraw") == 0);
        set("repaint", false); // the frame loop stops painting, so the flag cannot be consumed meanwhile
        try {
            MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
            access.pauseApp();
            assertFalse((Boolean) get("needsRedraw"));
            access.startApp();
            assertTrue((Boolean) get("needsRedraw"));
            assertSame(canvas, Display.getDisplay(midlet).getCurrent());
        } finally {
            set("repaint", true);
        }
        await("full redraw", () -> num("needsRedraw") == 0);
        assertEquals(6, num("state"));
        pressUntil(BACK, () -> num("state") == 1);
    }

    /** The main menu (the sound prompt answered NO), cursor on the row. */
    private static void toMenuRow(int row) throws Exception {
        if (midlet == null) {
            startAtMenu();
        }
        if (num("state") != 1) {
            pressUntil(BACK, () -> num("state") == 1);
        }
        await("menu set up", () -> num("stateFrame") > 1);
        while (num("selected") != row) {
            // The cursor wraps over the 6 menu rows.
            int next = (num("selected") + 1) % 6;
            pressUntil(NEXT, () -> num("selected") == next);
        }
    }

    private static void openFromMenu(int row, int screen) throws Exception {
        toMenuRow(row);
        pressUntil(OK, () -> num("state") == screen);
    }

    /** Types a key and waits until it is read and `matched` code keys are held. */
    private static void type(int key, int matched) throws Exception {
        press(key);
        // A null events list counts as no keys held.
        await("code key " + key, () -> num("keyCount") == -1
                && (get("events") == null ? 0 : ((Vector<?>) get("events")).size()) == matched);
    }

    private static void endOfMedia() throws Exception {
        for (java.lang.reflect.Method m : canvas.getClass().getMethods()) {
            if (m.getName().equals("playerUpdate")) {
                // The player and event data are null; only the event is read.
                m.invoke(canvas, null, PlayerListener.END_OF_MEDIA, null);
            }
        }
    }

    private static void saveAndReload() {
        // All six phases are saved before any load.
        for (int phase = 1; phase <= 6; phase++) {
            call("saveState", phase);
        }
        set("flags", null);
        for (String name : new String[] {"groupWinner", "group", "bracketSlot", "savedB"}) {
            set(name, (byte) 0);
        }
        set("groupTeams", null);
        set("groupTable", null);
        set("bracket", null);
        set("round", (byte) -1);
        call("loadSettings");
    }

    private static String record(int id) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(STORE, false);
        try {
            // Record bytes decoded with the platform charset.
            return new String(rs.getRecord(id));
        } finally {
            rs.closeRecordStore();
        }
    }
}
