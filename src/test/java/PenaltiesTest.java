import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** PENALTIES, team and rival, penalty shoot-out, pause menu. */
public class PenaltiesTest extends Phone {
    // PENALTIES straight to the shoot-out, kicks (keeper, then kicker with FIRE), pause: CONTINUE and GO MENU
    @Test
    public void shootOutKicksAndPauseMenu() throws Exception {
        startAtMenu();
        pressUntil(OK, () -> num("state") == 2);
        // PREV wraps from TOURNAMENT to PENALTIES
        pressUntil(PREV, () -> num("selected") == 2);
        pressUntil(OK, () -> num("state") == 12);
        assertEquals(2, num("gameMode"));
        await("TEAM", () -> num("gameState") == 1 && num("stateFrame") > 1);
        pressUntil(OK, () -> num("homeTeam") == 0);
        assertEquals(1, num("selected")); // the RIVAL list opens on the team after the home team
        pressUntil(OK, () -> num("gameState") != 1);
        // no strategy, stadium, weather, time, control or walk-out: loading, then the shoot-out
        StringBuilder seen = new StringBuilder();
        // Records each gameState once, when it changes, until the shoot-out (17). " 5" means
        // loading was the only screen passed on the way.
        while (num("gameState") != 17) {
            String l2 = " " + num("gameState");
            if (!seen.toString().endsWith(l2)) {
                seen.append(l2);
            }
            Thread.sleep(5);
        }
        assertEquals(" 5", seen.toString());
        String[][] teams = teamTable();
        await("kick set up", () -> num("loadState") == 1);
        // loadState 0 swapped the sides (teams, formations from teamTable column 4, humanSide)
        assertEquals(1, num("homeTeam"));
        assertEquals(0, num("rivalTeam"));
        assertEquals(Integer.parseInt(teams[1][4]), num("homeFormation"));
        assertEquals(Integer.parseInt(teams[0][4]), num("awayFormation"));
        assertEquals(1, num("humanSide"));
        // Later checks read marks without calling get again. They rely on the game writing its
        // results into this same array.
        byte[][] marks = (byte[][]) get("penaltyResults");
        assertEquals(20, marks.length);
        for (byte[] m : marks) {
            // -1 in both columns means the kick is not taken yet. There is one row per round and
            // one column per side.
            assertArrayEquals(new byte[] {-1, -1}, m);
        }

        // kick 1: side 0 kicks, the user keeps goal; OK sets the kick up and the computer shoots
        press(OK);
        await("kick 1 result", () -> num("loadState") == 3 && num("stateFrame") > 1);
        int kick1 = marks[0][0];
        assertTrue(kick1 == 0 || kick1 == 1);
        // A kick's mark is 1 or 0, and it is added straight into the kicking side's score.
        assertEquals(kick1, ((byte[]) get("score"))[0]);
        pressUntil(OK, () -> num("penaltyRound") == 1);
        await("kick 2 set up", () -> num("loadState") == 1);
        assertEquals(0, num("humanSide"));
        assertEquals(0, num("homeTeam"));

        // kick 2: the user kicks; FIRE sets up, the aim sweeps until FIRE shoots
        press(FIRE);
        // Without FIRE held, the kick stays set up (loadState 1) even after 1.5 s.
        Thread.sleep(1500);
        assertEquals(1, num("loadState"));
        // Match play reads the held key, so FIRE must stay down until the shot leaves loadState 1.
        holdUntil(FIRE, () -> num("loadState") != 1);
        await("kick 2 result", () -> num("loadState") == 3 && num("stateFrame") > 1);
        int kick2 = marks[0][1];
        assertTrue(kick2 == 0 || kick2 == 1);
        byte[] score = (byte[]) get("score");
        assertEquals(kick2, score[0]);
        assertEquals(kick1, score[1]);
        pressUntil(OK, () -> num("penaltyRound") == 2);
        await("kick 3 set up", () -> num("loadState") == 1);
        assertEquals(1, num("humanSide"));

        // kick 3: once set up, -6 opens the pause menu; NEXT runs over the five entries and wraps
        press(OK);
        holdUntil(OK, () -> num("state") == 13);
        for (int i = 1; i <= 5; i++) {
            // i % 5 gives 1, 2, 3, 4, 0: the fifth NEXT wraps back to row 0 (CONTINUE).
            int next = i % 5;
            pressUntil(NEXT, () -> num("selected") == next);
        }
        // CONTINUE: back to the same kick
        pressUntil(OK, () -> num("state") == 12);
        assertEquals(17, num("gameState"));
        assertEquals(1, num("loadState"));
        assertEquals(2, num("penaltyRound"));
        // CONTINUE keeps the results already taken.
        assertEquals(kick2, ((byte[][]) get("penaltyResults"))[0][1]);

        // pause again, NEXT x3 to GO MENU: through the intro (loadState -2) to the main menu
        press(OK);
        holdUntil(OK, () -> num("state") == 13);
        pressUntil(NEXT, () -> num("selected") == 1);
        pressUntil(NEXT, () -> num("selected") == 2);
        pressUntil(NEXT, () -> num("selected") == 3);
        // Press and release are split so that the intro state (0, loadState -2) is checked while
        // OK is still down.
        key("keyPressed", OK);
        await("leave the pause menu", () -> num("state") != 13);
        assertEquals(0, num("state"));
        assertEquals(-2, num("loadState"));
        key("keyReleased", OK);
        await("main menu", () -> num("state") == 1 && num("stateFrame") > 1);
        // GO MENU drops the world and the shoot-out results and resets the round.
        assertNull(get("world"));
        assertNull(get("penaltyResults"));
        assertEquals(0, num("penaltyRound"));
    }
}
