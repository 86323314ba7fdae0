import java.lang.reflect.Field;
import java.lang.reflect.Method;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Test helper: runs the MIDlet in MicroEmulator's headless phone (one per JVM) and lets a test press
 * keys and read the game's state. The game is loaded by the phone's own MIDlet class loader, as on
 * a device, so its statics are reached by reflection.
 */
class Phone {
    /**
     * OK and BACK are soft-key codes. PREV, NEXT and FIRE are the character codes of the digits 4,
     * 8 and 5.
     */
    static final int OK = -6, BACK = -7, PREV = 52, NEXT = 56, FIRE = 53;

    /**
     * These are static so that the one phone and MIDlet started in a JVM serve every test class
     * after it.
     */
    static MIDlet midlet;
    static Class<?> game;
    static Object canvas;

    /** Starts the MIDlet once per JVM and waits for the sound prompt. */
    static void start() throws Exception {
        if (midlet == null) {
            // The 240x320 screen is what MoreGamesTest's pixel offsets assume.
            Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclasspath", "target/classes", "Copaamerica"});
            long end = System.currentTimeMillis() + 20000;
            // The wait ends only when both the MIDlet and the canvas static "instance" exist, or
            // it fails after 20 s.
            while ((midlet = MIDletBridge.getCurrentMIDlet()) == null || get("instance") == null) {
                if (System.currentTimeMillis() > end) {
                    fail("the MIDlet did not start");
                }
                Thread.sleep(50);
            }
            canvas = get("instance");
        }
    }

    /** Starts the game and answers the sound prompt with NO, which opens the main menu. */
    static void startAtMenu() throws Exception {
        start();
        await("sound prompt", () -> num("state") == 0 && num("stateFrame") == 10 && num("selected") == 1);
        pressUntil(OK, () -> num("state") == 1 && num("stateFrame") > 1);
    }

    static Field field(String name) throws Exception {
        // Resolved once and cached, so the class chosen on first use is kept for the rest of the
        // JVM.
        if (game == null) {
            // without a phone (rule tests) the game's classes come from the test class path
            game = midlet == null ? cGame.class : midlet.getClass().getClassLoader().loadClass("cGame");
        }
        Field f = game.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(String name) {
        try {
            return field(name).get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int num(String name) {
        Object v = get(name);
        // Booleans read as 1 or 0 so that conditions compare numbers only. Any other non-Number
        // value throws ClassCastException.
        return v instanceof Boolean ? (((Boolean) v) ? 1 : 0) : ((Number) v).intValue();
    }

    static void set(String name, Object value) {
        try {
            field(name).set(null, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Reads a field of an object of the game, e.g. of cGame.ball. */
    static Object member(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a static cGame method by name and argument count. */
    static Object call(String name, Object... args) {
        try {
            // Called only so that game is resolved before its methods are listed.
            field("state");
            for (Method m : game.getDeclaredMethods()) {
                // Takes the first method with this name and argument count. invoke only unboxes
                // and widens, so a byte parameter needs a Byte argument, not an Integer.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(null, args);
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no method " + name);
    }

    /** Whether the phone has destroyed the MIDlet. */
    static boolean destroyed() throws Exception {
        // This is the library MIDlet's private flag, read by reflection.
        Field f = MIDlet.class.getDeclaredField("destroyed");
        f.setAccessible(true);
        return f.getBoolean(midlet);
    }

    /** The game's Texts.teamTable: per team its name, speed, skill, quality, formation and players. */
    static String[][] teamTable() throws Exception {
        // Loaded through the game's own loader, so this is the same Texts class the game reads.
        Field f = game.getClassLoader().loadClass("Texts").getDeclaredField("teamTable");
        f.setAccessible(true);
        return (String[][]) f.get(null);
    }

    /** Calls the canvas's keyPressed or keyReleased, as the phone does for a key. */
    static void key(String method, int key) throws Exception {
        canvas.getClass().getMethod(method, int.class).invoke(canvas, key);
    }

    /** One key press and release, spaced so that the game reads it on a frame of its own. */
    static void press(int key) throws Exception {
        key("keyPressed", key);
        // 120 ms after the press and again after the release let each land on a frame of its own.
        Thread.sleep(120);
        key("keyReleased", key);
        Thread.sleep(120);
    }

    /** Holds a key down (match play reads the held key) until the condition holds. */
    static void holdUntil(int key, Cond cond) throws Exception {
        key("keyPressed", key);
        try {
            await("held key " + key, cond);
        } finally {
            key("keyReleased", key);
        }
    }

    /** Presses a key until the condition holds; a key pressed right after a screen change can be lost. */
    static void pressUntil(int key, Cond cond) throws Exception {
        // Up to 8 tries, each with 240 ms of pressing plus an 800 ms watch, about 8.3 s in all.
        // The key is always pressed at least once, even if the condition already holds.
        for (int i = 0; i < 8; i++) {
            press(key);
            long end = System.currentTimeMillis() + 800;
            while (System.currentTimeMillis() < end) {
                if (cond.holds()) {
                    return;
                }
                Thread.sleep(20);
            }
        }
        fail("key " + key + " did not reach the expected screen: state " + num("state") + ", gameState " + num("gameState"));
    }

    static void await(String what, Cond cond) throws Exception {
        // Fails after 30 s and reports state and gameState to show where the game stopped.
        long end = System.currentTimeMillis() + 30000;
        while (!cond.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + ": state " + num("state") + ", gameState " + num("gameState"));
            }
            Thread.sleep(20);
        }
    }

    interface Cond {
        boolean holds() throws Exception;
    }
}
