import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** A friendly set up with keys; restarts come from moving the ball or units while the match is paused. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FriendlyMatchTest extends Phone {
    /**
     * MIDP key codes for the 1 and 9 keys.
     */
    static final int KEY1 = 49, KEY9 = 57;

    // friendly, team/rival, formation, stadium, weather, time, control, loading to kick-off
    @Test
    public void a_friendlySetUpToKickOff() throws Exception {
        friendly();
        assertEquals(1, num("gameMode"));
        assertEquals(1, num("homeTeam"));
        assertEquals(3, num("rivalTeam"));
        // The formation menu index maps to homeFormation 4..8.
        assertEquals(4 + formation(), num("homeFormation"));
        assertEquals(2, num("stadium"));
        assertEquals(1, num("weather"));
        assertEquals(8, num("maxTurns"));
        assertEquals(4, num("halfTurns"));
        assertEquals(0, num("arcadeControl"));
        assertNotNull(get("world"));
        assertEquals(10, ((Object[]) get("homePlayers")).length);
        assertEquals(10, ((Object[]) get("awayPlayers")).length);
        // OK goes through the pre-match screens until gameState 8, open play.
        pressUntil(OK, () -> num("gameState") == 8);
    }

    // open play: the clock runs and the human carrier kicks with FIRE held (classical control). The kicker waits
    // where the ball lands and takes it, and his second kick, with a teammate in reach of the point ahead of him, is a
    // pass to a teammate
    @Test
    public void b_openPlayClockAndKick() throws Exception {
        // Clock in total seconds, so a minute rollover still compares correctly.
        int s = num("clockSeconds") + 60 * num("clockMinutes");
        Object ball = get("ball");
        int[] p0 = pos(ball);
        Object[] team = (Object[]) get(num("humanSide") == 0 ? "homePlayers" : "awayPlayers");
        Object me = kick(ball);
        // Pausing (state 13) while the ball flies lets the test move units before it lands.
        holdUntil(OK, () -> num("state") == 13);
        Object mate = receiver(team, me);
        if (mate == null) {
            // Fallback: the first unit of the team that is not the kicker.
            mate = team[team[0] == me ? 1 : 0];
        }
        int[] t = point(member(ball, "target"));
        // everyone near the landing point steps 150 px towards the middle of the pitch
        for (String side : new String[] {"homePlayers", "awayPlayers"}) {
            for (Object unit : (Object[]) get(side)) {
                // Manhattan distance. Clearing them keeps anyone but the kicker from reaching the
                // ball first.
                if (Math.abs(pos(unit)[0] - t[0]) + Math.abs(pos(unit)[1] - t[1]) < 100) {
                    put(unit, t[0] + (t[0] < 560 ? 150 : -150), t[1]);
                }
            }
        }
        put(me, t[0], t[1]);
        setMember(me, "cooldown", (short) 2000); // he waits there, as a receiver does
        pressUntil(OK, () -> num("state") == 12);
        await("ball flies", () -> Math.abs(pos(ball)[0] - p0[0]) + Math.abs(pos(ball)[1] - p0[1]) > 60);
        Object kicker = me;
        await("the passer has the ball again", () -> get("carrier") == kicker);
        // the point 150 ahead of him (placeLinked), and the teammate 20 px beside it
        holdUntil(OK, () -> num("state") == 13);
        // The low 3 bits of action are the facing 0..7; the tables give its x and y step.
        int f = num(member(me, "action")) % 8;
        int[] k = pos(me);
        // Facing 2, for example, puts the mate 170 px along x and half the ball's frame height up.
        // The y step is 75, half of 150.
        put(mate, k[0] + new int[] {0, 1, 1, 1, 0, -1, -1, -1}[f] * 150 + 20,
                k[1] - (num(member(member(ball, "frameSize"), "posY")) >> 1) + new int[] {1, 1, 0, -1, -1, -1, 0, 1}[f] * 75);
        pressUntil(OK, () -> num("state") == 12);
        assertSame(me, kick(ball));
        assertNotNull("the second pass goes to no teammate", receiver(team, me));
        await("clock", () -> num("clockSeconds") + 60 * num("clockMinutes") > s + 1);
    }

    /** Holds FIRE until the user's carrier has kicked the ball, resuming play after a restart (a dash can foul); returns him. */
    private static Object kick(Object ball) throws Exception {
        // A one-element array, so the lambda can hand the carrier out.
        Object[] kicker = new Object[1];
        do {
            inPlay();
            holdUntil(FIRE, () -> {
                kicker[0] = get("currentPlayer");
                int a = num(member(kicker[0], "action"));
                // Stops on any restart, or once the carrier is in a kick action (16..23) on the
                // user's restart with the ball action 0. A restart repeats the whole attempt.
                return num("gameState") != 8
                        || a >= 16 && a < 24 && num("restartSide") == num("humanSide") && num(member(ball, "action")) == 0;
            });
        } while (num("gameState") != 8);
        return kicker[0];
    }

    /** The teammate of the kicker that stands where the ball flies, if any. */
    private static Object receiver(Object[] team, Object kicker) {
        int[] target = point(member(get("ball"), "target"));
        for (Object unit : team) {
            // The receiver stands exactly on the ball's target.
            if (unit != kicker && java.util.Arrays.equals(pos(unit), target)) {
                return unit;
            }
        }
        return null;
    }

    // throw-in: over the upper-left touchline; unit 9 of the other team throws (a human one with key 9)
    @Test
    public void c_throwIn() throws Exception {
        // pause returns the side last on the ball; the other side takes the throw.
        int taker = 1 - pause();
        place(320, 160);
        await("THROW IN", () -> num("gameState") == 12);
        // OK until unit 9 of the taking team holds the ball, or the restart ends on its own.
        keyUntil(OK, () -> taker(taker) || num("gameState") != 12);
        assertEquals(48, num(member(get("carrier"), "action")));
        if (taker == num("humanSide")) {
            keyUntil(KEY9, () -> num("gameState") != 12);
        }
        await("play", () -> num("gameState") == 8);
    }

    // goal: ball in the goal mouth of the end in view; that side's score goes up; OK leads to the kick-off
    @Test
    public void e_goal() throws Exception {
        pause();
        // A positive sideOffset shows the positive end, where team 0 attacks and scores.
        int side = num(member(get("world"), "sideOffset")) > 0 ? 0 : 1;
        byte[] before = ((byte[]) get("score")).clone();
        // Goal mouths: (940,90) at the positive end, (180,470) at the negative end.
        place(side == 0 ? 940 : 180, side == 0 ? 90 : 470);
        await("GOAL", () -> num("gameState") == 15);
        await("score", () -> ((byte[]) get("score"))[side] == before[side] + 1);
        // The other side's score must stay as it was.
        assertEquals(before[1 - side], ((byte[]) get("score"))[1 - side]);
        keyUntil(OK, () -> num("gameState") == 9);
        pressUntil(OK, () -> num("gameState") == 8);
    }

    // foul: a rival's dash knocks the user's carrier down at the centre spot; FOUL, OK puts the fouled side's
    // taker (restartSide, the user's unless a rival took the loose ball in the same frame) on the spot, the kick is taken
    @Test
    public void f_freeKick() throws Exception {
        knockDown(560, 280, 10);
        await("play", () -> num("gameState") == 8);
    }

    // half time (clock, sides and scores swap, kick-off) and full time of a friendly (main menu)
    @Test
    public void g_halfAndFullTime() throws Exception {
        pause();
        pressUntil(OK, () -> num("state") == 12);
        // Halves are 4 minutes (halfTurns 4 of maxTurns 8). At 3:57 half time comes within
        // seconds.
        lastSeconds(3, "HALF TIME");
        int side = num("humanSide");
        byte[] score = ((byte[]) get("score")).clone();
        pressUntil(OK, () -> num("gameState") == 9);
        assertEquals(1 - side, num("humanSide"));
        assertEquals(8, num("halfTurns"));
        assertEquals(4, num("clockMinutes"));
        // Scores swap along with the sides.
        assertEquals(score[0], ((byte[]) get("score"))[1]);
        assertEquals(score[1], ((byte[]) get("score"))[0]);
        pressUntil(OK, () -> num("gameState") == 8);
        // 7:57 puts full time a few seconds before minute 8.
        lastSeconds(7, "END");
        pressUntil(OK, () -> num("state") == 0 || num("state") == 1);
        await("main menu", () -> num("state") == 1);
        // Leaving the match drops the world.
        assertNull(get("world"));
    }

    // penalty: the user's carrier knocked down in the rival's penalty box; PENALTY, OK puts the fouled side's
    // kicker on the spot, the kick is taken, play resumes
    @Test
    public void h_penalty() throws Exception {
        knockDown(820, 150, 11);
        // After the penalty play resumes (8) or the kick scores (15, GOAL).
        assertTrue(num("gameState") == 8 || num("gameState") == 15);
    }

    // goal kick: over the attackers' goal line; the defending keeper gets the ball and play resumes at once
    @Test
    public void i_goalKick() throws Exception {
        int keeper = 1 - pause();
        // Team 0 defends the negative end.
        goalLine(keeper == 0);
        await("GOAL KICK", () -> num("gameState") == 14);
        keyUntil(OK, () -> num("gameState") == 8);
        assertSame(((Object[]) get("goalkeepers"))[keeper], get("carrier"));
    }

    // keepers: the rival's carrier shoots from the shooting range at the goal point behind the user's goal, and
    // the user's keeper on his line catches it; the clock runs while he holds the ball and FIRE throws it
    @Test
    public void j_keeperCatchesShot() throws Exception {
        int side = num("humanSide");
        Object keeper = ((Object[]) get("goalkeepers"))[side];
        Object own = member(get("world"), side == 0 ? "homeGoal" : "awayGoal");
        // The point 120 px along x and 60 along y from the user's goal reference point, signed by
        // side.
        int[] point = {num(member(own, "posX")) + (side == 0 ? -120 : 120),
                       num(member(own, "posY")) + (side == 0 ? 60 : -60)};
        long end = System.currentTimeMillis() + 120000;
        boolean shot = false;
        while (!shot || get("carrier") != keeper) {
            assertTrue("the user's keeper caught no shot", System.currentTimeMillis() < end);
            // Any restart or leaving play invalidates a shot already seen.
            if (num("state") != 12 || num("gameState") != 8) {
                inPlay();
                shot = false;
            }
            Object ball = get("ball"), target = member(ball, "target"), carrier = get("carrier");
            if (member(ball, "pathTimer") != null && target != null) {
                // A shot is recognised only by its exact target point.
                shot |= num(member(target, "posX")) == point[0] && num(member(target, "posY")) == point[1];
            } else if (carrier != null && carrier != keeper) {
                // A field player took the ball, so the shot is over.
                shot = false;
            }
            if (!shot && carrier == keeper) {
                press(FIRE); // he took a loose ball: throw it
            }
            Thread.sleep(20);
        }
        // The clock keeps running while the keeper holds the ball.
        int clock = num("clockSeconds") + 60 * num("clockMinutes");
        await("clock", () -> num("clockSeconds") + 60 * num("clockMinutes") > clock + 1);
        assertSame(keeper, get("carrier"));
        keyUntil(FIRE, () -> get("carrier") != keeper);
    }

    // corner: over the goal line of the team last on the ball; the attackers' unit 9 takes it (human: FIRE). After
    // half time the user defends the positive end, and a computer corner is taken there
    @Test
    public void k_corner() throws Exception {
        corner(1 - pause());
        lastSeconds(3, "HALF TIME");
        pressUntil(OK, () -> num("gameState") == 9);
        pressUntil(OK, () -> num("gameState") == 8);
        // Repeats until the user's side is last on the ball, so the computer takes the corner.
        while (pause() != num("humanSide")) {
            pressUntil(OK, () -> num("state") == 12);
            Thread.sleep(300);
        }
        corner(1 - num("humanSide"));
    }

    /**
     * Drives the menus into a friendly. Tests run by name and share one MIDlet, so each starts
     * where the last one left off.
     */
    private static void friendly() throws Exception {
        if (midlet == null) {
            startAtMenu();
        }
        // stateFrame > 1: the screen has finished its set-up and takes keys.
        await("main menu", () -> num("state") == 1 && num("stateFrame") > 1);
        pressUntil(OK, () -> num("state") == 2);
        pressUntil(NEXT, () -> num("selected") == 1);
        pressUntil(OK, () -> num("state") == 12 && num("gameState") == 1);
        screen(1);
        pressUntil(NEXT, () -> num("selected") == 1);
        pressUntil(OK, () -> num("homeTeam") == 1);
        await("rival list", () -> num("selected") == 2);
        pressUntil(NEXT, () -> num("selected") == 3);
        pressUntil(OK, () -> num("gameState") == 2);
        pressUntil(OK, () -> num("stateFrame") > 2);
        pressUntil(NEXT, () -> num("selected") == formation());
        pressUntil(OK, () -> num("gameState") == 21);
        screen(21);
        pressUntil(NEXT, () -> num("selected") == 1);
        pressUntil(NEXT, () -> num("selected") == 2);
        pressUntil(OK, () -> num("gameState") == 23);
        screen(23);
        pressUntil(NEXT, () -> num("selected") == 1);
        pressUntil(OK, () -> num("gameState") == 3);
        screen(3);
        pressUntil(NEXT, () -> num("selected") == 2);
        pressUntil(OK, () -> num("gameState") == 4);
        screen(4);
        pressUntil(NEXT, () -> num("selected") == 1);
        pressUntil(OK, () -> num("gameState") == 5);
        await("walk-out", () -> num("gameState") == 6);
        pressUntil(OK, () -> num("gameState") == 9);
        screen(9);
    }

    /** The formation after team 1's default one (teamTable column 4 holds 4..8). */
    private static int formation() throws Exception {
        // Stored value 4 gives index 1 (homeFormation 5); 8 wraps to index 0.
        return (Integer.parseInt(teamTable()[1][4]) - 3) % 5;
    }

    /** Open play: a new friendly from the main menu, or FIRE / 9 / 1 until a restart ends and the user's keeper threw. */
    private static void inPlay() throws Exception {
        if (num("state") != 12 && num("state") != 13) {
            friendly();
        }
        long end = System.currentTimeMillis() + 60000;
        Object keeper = ((Object[]) get("goalkeepers"))[num("humanSide")];
        // Cycles FIRE, 9 and 1, so the key a restart waits for comes round within three presses.
        // It also loops while the user's keeper holds the ball.
        for (int i = 0; num("state") != 12 || num("gameState") != 8 || get("carrier") == keeper; i++) {
            assertTrue("stuck in gameState " + num("gameState"), System.currentTimeMillis() < end);
            press(new int[] {FIRE, KEY9, KEY1}[i % 3]);
        }
    }

    /** Waits for gameState, resuming play after any other restart on the way. */
    private static void awaitPlay(String what, int gameState) throws Exception {
        await(what, () -> {
            int l = num("gameState");
            // Any other restart is played through so the wait can continue.
            if (l != gameState && l != 8) {
                inPlay();
            }
            return l == gameState;
        });
    }

    /** Pauses play (OK) when a field player holds the ball or it lies still; returns restartSide (last team on it). */
    private static int pause() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            assertTrue("the ball never came to rest", System.currentTimeMillis() < end);
            inPlay();
            press(OK);
            if (num("state") == 13) {
                Object ball = get("ball");
                int a = num(member(ball, "action"));
                // Action 1, or action 0 with no flight path running, counts as held or at rest.
                if (a == 1 || a == 0 && member(ball, "pathTimer") == null) {
                    return num("restartSide");
                }
                // Otherwise resume and try again after 300 ms.
                pressUntil(OK, () -> num("state") == 12);
                Thread.sleep(300);
            }
        }
    }

    /** Moves the ball of the paused match and resumes; the next ball tick sees where it is. */
    private static void place(int x, int y) throws Exception {
        // Only the position is set; put also sets the movement values.
        setPoint(member(get("ball"), "position"), x, y);
        pressUntil(OK, () -> num("state") == 12);
    }

    /** Puts the paused ball over the defenders' goal line; CORNER KICK, and the taker's kick resumes play. */
    private static void corner(int taker) throws Exception {
        goalLine(taker == 1);
        await("CORNER KICK", () -> num("gameState") == 13);
        keyUntil(OK, () -> taker(taker) || num("gameState") != 13);
        if (taker == num("humanSide")) {
            keyUntil(FIRE, () -> num("gameState") != 13);
        }
        await("play", () -> num("gameState") == 8);
    }

    /** Sets the clock to the last seconds before the given minute ends and waits, through restarts, for gameState 16. */
    private static void lastSeconds(int minute, String what) throws Exception {
        set("clockSeconds", (byte) 57);
        set("clockMinutes", (byte) minute);
        awaitPlay(what, 16);
    }

    /** Places the ball just over a goal line, away from the goal mouth: team 0 defends the negative end. */
    private static void goalLine(boolean negativeEnd) throws Exception {
        // (80,420) is beyond the negative goal line, (1040,140) beyond the positive one.
        place(negativeEnd ? 80 : 1040, negativeEnd ? 420 : 140);
    }

    /**
     * An own goal gives the user's side the kick-off; its unit takes the ball on the centre spot, and for 20 ball ticks
     * no one can take it back. The match is paused, that carrier and the ball are put on (x, y) and the rival nearest
     * to the ball next to the carrier on the way to the ball; on resuming the rival, closer to the ball than any user
     * unit, dashes and knocks the carrier down. Repeats until the foul roll (1 in 2) gives the restart gameState; then OK
     * gives the ball to the fouled side's taker (restartSide) and the kick is taken.
     */
    private static void knockDown(int x, int y, int gameState) throws Exception {
        long end = System.currentTimeMillis() + 240000;
        boolean down = false;
        while (!down || num("gameState") != gameState) {
            assertTrue("no knock-down gave gameState " + gameState, System.currentTimeMillis() < end);
            pause();
            // The user's own goal mouth, so the user's side gets the kick-off.
            place(num("humanSide") == 0 ? 180 : 940, num("humanSide") == 0 ? 470 : 90);
            await("GOAL", () -> num("gameState") == 15);
            Thread.sleep(300); // the camera is at the goal: OK held now gives the kick-off to the side that conceded
            while (num("gameState") == 15) {
                assertTrue("no kick-off", System.currentTimeMillis() < end);
                // Press and release are sent 400 ms apart, so OK is held rather than tapped.
                key("keyPressed", OK);
                Thread.sleep(400);
                key("keyReleased", OK);
            }
            pressUntil(OK, () -> num("gameState") == 8);
            Object me = get("currentPlayer"), ball = get("ball");
            await("kick-off", () -> get("carrier") != null);
            int[] a = null, b = null;
            int d = 0;
            // Works only while at least 6 remain on waitTimer.
            while (get("carrier") == me && num(member(ball, "waitTimer")) >= 6) {
                holdUntil(OK, () -> num("state") == 13);
                a = pos(me);
                b = pos(ball);
                d = Math.abs(b[0] - a[0]) + Math.abs(b[1] - a[1]);
                // a rival dashes when closer to the ball than the user's nearest unit (reset every 500 ms)
                if (((short[][]) get("nearest"))[num("humanSide")][0] >= d - 9) {
                    break;
                }
                pressUntil(OK, () -> num("state") == 12);
                Thread.sleep(150);
            }
            // The set-up failed; resume and start over.
            if (num("state") != 13 || get("carrier") != me || num(member(ball, "waitTimer")) < 6) {
                keyUntil(OK, () -> num("state") == 12);
                continue;
            }
            // the rival nearest to the ball, 2 px from the carrier on the way to the ball
            int rivals = 1 - num("humanSide");
            // A negative slot means no nearest rival; slot 0 stands in.
            int slot = Math.max(((short[][]) get("nearest"))[rivals][1], 0);
            Object rival = ((Object[]) get(rivals == 1 ? "awayPlayers" : "homePlayers"))[slot];
            put(me, x, y);
            // The ball keeps its offset from the carrier.
            put(ball, x + b[0] - a[0], y + b[1] - a[1]);
            // Roughly 2 px toward the ball. Offset (30,10), d 40 gives (x+1, y+0).
            put(rival, x + 2 * (b[0] - a[0]) / d, y + 2 * (b[1] - a[1]) / d);
            pressUntil(OK, () -> num("state") == 12);
            // knocked down (actions 32-39) for two frames; the roll comes on the first frame change
            long roll = System.currentTimeMillis() + 6000;
            down = false;
            while (System.currentTimeMillis() < roll && num("gameState") == 8) {
                // Actions 32..39 are the knock-down.
                boolean knocked = num(member(me, "action")) / 8 == 4;
                if (down && !knocked || !down && !knocked && get("carrier") != me) {
                    break; // stood up again (no foul), or lost the ball without a knock-down
                }
                down |= knocked;
                Thread.sleep(20);
            }
        }
        int fouled = num("restartSide");
        await("ball released", () -> get("carrier") == null); // a rival may have picked it up in the frame of the roll
        keyUntil(OK, () -> get("carrier") != null);
        // The ball goes to a unit of the fouled side.
        assertEquals(fouled, num(member(get("carrier"), "team")));
        keyUntil(FIRE, () -> num("gameState") != gameState);
    }

    /** Puts a unit or the ball on (x, y), its position and its movement values. */
    private static void put(Object unit, int x, int y) throws Exception {
        setPoint(member(unit, "position"), x, y);
        for (String name : new String[] {"posX", "posY"}) {
            Object f = member(unit, name);
            // Besides position, the unit's posX and posY members take the value through their
            // setInt.
            Method m = f.getClass().getDeclaredMethod("setInt", int.class);
            m.setAccessible(true);
            m.invoke(f, name.equals("posX") ? x : y);
        }
    }

    /** Presses a key every 300 ms until the condition holds (a restart ignores OK while the ball flies). */
    private static void keyUntil(int key, Cond cond) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!cond.holds()) {
            assertTrue("key " + key + " did nothing in gameState " + num("gameState"), System.currentTimeMillis() < end);
            press(key);
            // Polls every 20 ms, so presses come at most every 300 ms.
            for (int i = 0; i < 15 && !cond.holds(); i++) {
                Thread.sleep(20);
            }
        }
    }

    private static void setMember(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    private static void setPoint(Object p, int x, int y) throws Exception {
        setMember(p, "posX", x);
        setMember(p, "posY", y);
    }

    private static boolean taker(int team) {
        Object g = get("carrier");
        // Slot 9 takes throw-ins and corners.
        return g != null && num(member(g, "team")) == team && num(member(g, "slot")) == 9;
    }

    private static int num(Object v) {
        return ((Number) v).intValue();
    }

    private static void screen(int gameState) throws Exception {
        await("gameState " + gameState, () -> num("gameState") == gameState && num("stateFrame") > 1);
    }

    private static int[] pos(Object o) {
        return point(member(o, "position"));
    }

    private static int[] point(Object p) {
        return new int[] {num(member(p, "posX")), num(member(p, "posY"))};
    }
}
