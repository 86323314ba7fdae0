import java.lang.reflect.Field;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** J3, J5-J19: a friendly set up with keys; restarts come from moving the ball while the match is paused. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FriendlyMatchTest extends Phone {
    static final int KEY1 = 49, KEY9 = 57;

    // J3 friendly, J5 team/rival, J6 formation, J7 stadium, J8 weather, J9 time, J10 control, J11 loading to kick-off
    @Test
    public void a_friendlySetUpToKickOff() throws Exception {
        friendly();
        assertEquals(1, num("animPhase"));
        assertEquals(1, num("cursorY2"));
        assertEquals(3, num("awayTeam2"));
        assertEquals(4 + formation(), num("homeShotType"));
        assertEquals(2, num("bonusA"));
        assertEquals(1, num("bonusB"));
        assertEquals(8, num("maxTurns"));
        assertEquals(4, num("halfTurns"));
        assertEquals(0, num("optionOn"));
        assertNotNull(get("world"));
        assertEquals(10, ((Object[]) get("activeObjects")).length);
        assertEquals(10, ((Object[]) get("awayPlayers")).length);
        pressUntil(OK, () -> num("level2") == 8);
    }

    // J12 open play: the clock runs and the human carrier kicks with FIRE held (classical control)
    @Test
    public void b_openPlayClockAndKick() throws Exception {
        inPlay();
        int s = num("matchIndex") + 60 * num("awayTeam");
        Object ball = get("player");
        int[] p0 = pos(ball);
        holdUntil(FIRE, () -> {
            int a = num(member(get("currentPlayer"), "action"));
            return a >= 16 && a < 24 && num("cursorX") == num("humanSide") && num(member(ball, "action")) == 0;
        });
        await("ball flies", () -> Math.abs(pos(ball)[0] - p0[0]) + Math.abs(pos(ball)[1] - p0[1]) > 60);
        await("clock", () -> num("matchIndex") + 60 * num("awayTeam") > s + 1);
    }

    // J13 throw-in: over the upper-left touchline; unit 9 of the other team throws (a human one with key 9)
    @Test
    public void c_throwIn() throws Exception {
        int taker = 1 - pause();
        place(320, 160);
        await("THROW IN", () -> num("level2") == 12);
        keyUntil(OK, () -> taker(taker) || num("level2") != 12);
        assertEquals(48, num(member(get("goal"), "action")));
        if (taker == num("humanSide")) {
            keyUntil(KEY9, () -> num("level2") != 12);
        }
        await("play", () -> num("level2") == 8);
    }

    // J14 corner: over the goal line of the team last on the ball; the attackers' unit 9 takes it (human: FIRE)
    @Test
    public void d_corner() throws Exception {
        int taker = 1 - pause();
        goalLine(taker == 1);
        await("CORNER KICK", () -> num("level2") == 13);
        keyUntil(OK, () -> taker(taker) || num("level2") != 13);
        if (taker == num("humanSide")) {
            keyUntil(FIRE, () -> num("level2") != 13);
        }
        await("play", () -> num("level2") == 8);
    }

    // J18 goal: ball in the goal mouth of the end in view; that side's score goes up; OK leads to the kick-off
    @Test
    public void e_goal() throws Exception {
        pause();
        int side = num(member(get("world"), "sideOffset")) > 0 ? 0 : 1;
        byte[] before = ((byte[]) get("buffer")).clone();
        place(side == 0 ? 940 : 180, side == 0 ? 90 : 470);
        await("GOAL", () -> num("level2") == 15);
        await("score", () -> ((byte[]) get("buffer"))[side] == before[side] + 1);
        assertEquals(before[1 - side], ((byte[]) get("buffer"))[1 - side]);
        keyUntil(OK, () -> num("level2") == 9);
        pressUntil(OK, () -> num("level2") == 8);
    }

    // J16 foul: FOUL banner, OK puts the fouled side's taker on the spot with the ball, FIRE kicks, play resumes
    @Test
    public void f_freeKick() throws Exception {
        foul(1);
        await("FOUL", () -> num("level2") == 10);
        keyUntil(OK, () -> get("goal") != null);
        assertEquals(num("humanSide"), num(member(get("goal"), "team")));
        keyUntil(FIRE, () -> num("level2") != 10);
        await("play", () -> num("level2") == 8);
    }

    // J19 half time (clock, sides and scores swap, kick-off) and full time of a friendly (main menu)
    @Test
    public void g_halfAndFullTime() throws Exception {
        pause();
        pressUntil(OK, () -> num("state") == 12);
        set("matchIndex", (byte) 57);
        set("awayTeam", (byte) 3);
        awaitPlay("HALF TIME", 16);
        int side = num("humanSide");
        byte[] score = ((byte[]) get("buffer")).clone();
        pressUntil(OK, () -> num("level2") == 9);
        assertEquals(1 - side, num("humanSide"));
        assertEquals(8, num("halfTurns"));
        assertEquals(4, num("awayTeam"));
        assertEquals(score[0], ((byte[]) get("buffer"))[1]);
        assertEquals(score[1], ((byte[]) get("buffer"))[0]);
        pressUntil(OK, () -> num("level2") == 8);
        set("matchIndex", (byte) 57);
        set("awayTeam", (byte) 7);
        awaitPlay("END", 16);
        pressUntil(OK, () -> num("state") == 0 || num("state") == 1);
        await("main menu", () -> num("state") == 1);
        assertNull(get("world"));
    }

    // J17 penalty: PENALTY banner, OK puts the human kicker on the spot, FIRE shoots, play resumes
    @Test
    public void h_penalty() throws Exception {
        foul(2);
        await("PENALTY", () -> num("level2") == 11);
        keyUntil(OK, () -> get("goal") != null);
        assertEquals(num("humanSide"), num(member(get("goal"), "team")));
        keyUntil(FIRE, () -> num("level2") != 11);
        assertTrue(num("level2") == 8 || num("level2") == 15);
    }

    // J15 goal kick: over the attackers' goal line; the defending keeper gets the ball and play resumes at once
    @Test
    public void i_goalKick() throws Exception {
        int keeper = 1 - pause();
        goalLine(keeper == 0);
        await("GOAL KICK", () -> num("level2") == 14);
        keyUntil(OK, () -> num("level2") == 8);
        assertSame(((Object[]) get("goalkeepers"))[keeper], get("goal"));
    }

    private static void friendly() throws Exception {
        if (midlet == null) {
            startAtMenu();
        }
        await("main menu", () -> num("state") == 1 && num("menuState") > 1);
        pressUntil(OK, () -> num("state") == 2);
        pressUntil(NEXT, () -> num("selected") == 1);
        pressUntil(OK, () -> num("state") == 12 && num("level2") == 1);
        screen(1);
        pressUntil(NEXT, () -> num("selected") == 1);
        pressUntil(OK, () -> num("cursorY2") == 1);
        await("rival list", () -> num("selected") == 2);
        pressUntil(NEXT, () -> num("selected") == 3);
        pressUntil(OK, () -> num("level2") == 2);
        pressUntil(OK, () -> num("menuState") > 2);
        pressUntil(NEXT, () -> num("selected") == formation());
        pressUntil(OK, () -> num("level2") == 21);
        screen(21);
        pressUntil(NEXT, () -> num("selected") == 1);
        pressUntil(NEXT, () -> num("selected") == 2);
        pressUntil(OK, () -> num("level2") == 23);
        screen(23);
        pressUntil(NEXT, () -> num("selected") == 1);
        pressUntil(OK, () -> num("level2") == 3);
        screen(3);
        pressUntil(NEXT, () -> num("selected") == 2);
        pressUntil(OK, () -> num("level2") == 4);
        screen(4);
        pressUntil(NEXT, () -> num("selected") == 1);
        pressUntil(OK, () -> num("level2") == 5);
        await("walk-out", () -> num("level2") == 6);
        pressUntil(OK, () -> num("level2") == 9);
        screen(9);
    }

    /** The formation after team 1's default one (teamTable column 4 holds 4..8). */
    private static int formation() throws Exception {
        return (Integer.parseInt(teamTable()[1][4]) - 3) % 5;
    }

    /** Open play: a new friendly from the main menu, or FIRE / 9 / 1 until a restart is over. */
    private static void inPlay() throws Exception {
        if (num("state") != 12 && num("state") != 13) {
            friendly();
        }
        long end = System.currentTimeMillis() + 60000;
        for (int i = 0; num("state") != 12 || num("level2") != 8; i++) {
            assertTrue("stuck in level2 " + num("level2"), System.currentTimeMillis() < end);
            press(new int[] {FIRE, KEY9, KEY1}[i % 3]);
        }
    }

    /** Waits for level2, resuming play after any other restart on the way. */
    private static void awaitPlay(String what, int level2) throws Exception {
        await(what, () -> {
            int l = num("level2");
            if (l != level2 && l != 8) {
                inPlay();
            }
            return l == level2;
        });
    }

    /** Pauses play (OK) when a field player holds the ball or it lies still; returns cursorX (last team on it). */
    private static int pause() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            assertTrue("the ball never came to rest", System.currentTimeMillis() < end);
            inPlay();
            press(OK);
            if (num("state") == 13) {
                Object ball = get("player");
                int a = num(member(ball, "action"));
                if (a == 1 || a == 0 && member(ball, "pathTimer") == null) {
                    return num("cursorX");
                }
                pressUntil(OK, () -> num("state") == 12);
                Thread.sleep(300);
            }
        }
    }

    /** Moves the ball of the paused match and resumes; the next ball tick sees where it is. */
    private static void place(int x, int y) throws Exception {
        setPoint(member(get("player"), "position"), x, y);
        pressUntil(OK, () -> num("state") == 12);
    }

    /** Places the ball just over a goal line, away from the goal mouth: team 0 defends the negative end. */
    private static void goalLine(boolean negativeEnd) throws Exception {
        place(negativeEnd ? 80 : 1040, negativeEnd ? 420 : 140);
    }

    /** Raises a foul as cObject does (cursorY 1 free kick / 2 penalty, cursorX = fouled team, aim = the spot). */
    private static void foul(int kind) throws Exception {
        pause();
        setPoint(get("aim"), 460, 330);
        set("cursorX", (byte) num("humanSide"));
        set("cursorY", (byte) kind);
        pressUntil(OK, () -> num("state") == 12);
    }

    /** Presses a key every 300 ms until the condition holds (a restart ignores OK while the ball flies). */
    private static void keyUntil(int key, Cond cond) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!cond.holds()) {
            assertTrue("key " + key + " did nothing in level2 " + num("level2"), System.currentTimeMillis() < end);
            press(key);
            for (int i = 0; i < 15 && !cond.holds(); i++) {
                Thread.sleep(20);
            }
        }
    }

    private static void setPoint(Object p, int x, int y) throws Exception {
        for (String name : new String[] {"posX", "posY"}) {
            Field f = p.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.setInt(p, name.equals("posX") ? x : y);
        }
    }

    private static boolean taker(int team) {
        Object g = get("goal");
        return g != null && num(member(g, "team")) == team && num(member(g, "slot")) == 9;
    }

    private static int num(Object v) {
        return ((Number) v).intValue();
    }

    private static void screen(int level2) throws Exception {
        await("level2 " + level2, () -> num("level2") == level2 && num("menuState") > 1);
    }

    private static int[] pos(Object o) {
        Object p = member(o, "position");
        return new int[] {num(member(p, "posX")), num(member(p, "posY"))};
    }
}
