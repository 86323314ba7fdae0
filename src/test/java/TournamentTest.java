import java.util.Arrays;
import javax.microedition.rms.RecordStore;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** TOURNAMENT NEW / CONTINUE, group table, knockout bracket, save and load. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TournamentTest extends Phone {
    // three group defeats: SORRY, and the save holds no tournament (round -1), so after a restart of the
    // MIDlet TOURNAMENT offers NEW only
    @Test
    public void eliminatedInTheGroupSavedAsNoTournament() throws Exception {
        // Runs first by name order. The save it leaves, with round -1, is what the second test
        // expects to find.
        startAtMenu();
        pressUntil(OK, () -> num("state") == 2);
        pressUntil(OK, () -> num("state") == 3);
        await("NEW", () -> num("stateFrame") > 2);
        pressUntil(OK, () -> num("state") == 12);
        await("TEAM", () -> num("gameState") == 1 && num("stateFrame") > 1);
        pressUntil(OK, () -> num("gameState") == 19);
        for (int round = 1; round <= 3; round++) {
            await("group table", () -> num("stateFrame") > 3);
            // Each group match is lost 0-1.
            playMatch(0, 1);
            pressUntil(OK, () -> num("gameState") == 19);
        }
        await("group table", () -> num("stateFrame") > 3);
        assertEquals(3, num("round"));
        // Neither the winner nor the runner-up is slot 0, the user's team.
        assertTrue(num("groupWinner") != 0 && num("group") != 0);
        // Record 6 holds the saved round, and -1 means there is no tournament.
        assertEquals(-1, store()[5]);
        // as after a restart of the MIDlet: loadSettings reads the store again
        set("flags", null);
        press(OK);
        await("main menu", () -> num("state") == 1 && num("stateFrame") > 1);
        pressUntil(OK, () -> num("state") == 2);
        pressUntil(OK, () -> num("state") == 3);
        await("NEW / CONTINUE", () -> num("stateFrame") > 2);
        assertEquals(-1, num("round"));
        assertEquals(0, num("selected"));
        pressUntil(BACK, () -> num("state") == 1);
        await("main menu", () -> num("stateFrame") > 1);
    }

    // TOURNAMENT NEW without a save, team, group, full time, auto-save, CONTINUE, bracket
    @Test
    public void newTournamentSavedContinuedAndQualified() throws Exception {
        // When this test runs after the first, the phone is already at the main menu.
        if (midlet == null) {
            startAtMenu();
        }
        pressUntil(OK, () -> num("state") == 2);
        pressUntil(OK, () -> num("state") == 3);
        await("NEW / CONTINUE", () -> num("stateFrame") > 2);
        // no tournament saved (the first test ended in the group): round -1, only NEW, NEXT cannot reach a CONTINUE row
        assertEquals(-1, num("round"));
        press(NEXT);
        // A negative keyCount shows that the NEXT was read, so the unchanged selection is a real
        // result.
        await("NEXT read", () -> num("keyCount") < 0);
        assertEquals(0, num("selected"));
        pressUntil(OK, () -> num("state") == 12);
        await("TEAM", () -> num("gameState") == 1 && num("stateFrame") > 1);
        // TEAM wraps back to 15 (RUSSIA, last of the block 12-15)
        pressUntil(PREV, () -> num("selected") == 15);
        pressUntil(OK, () -> num("gameState") == 19);
        await("group table", () -> num("stateFrame") > 3);
        assertEquals(0, num("round"));
        // The user's team is slot 0, followed by the rivals in match order: 13, 14, 12.
        assertArrayEquals(new byte[] {15, 13, 14, 12}, (byte[]) get("groupTeams"));
        assertTrue(Arrays.deepEquals(new byte[4][7], (byte[][]) get("groupTable")));
        assertEquals(15, num("homeTeam"));
        assertEquals(13, num("rivalTeam"));
        // the first auto-save stores round - 1 = -1: no group records yet
        int[] rec = store();
        // Only 8 records: round -1 is saved with no group data after it.
        assertEquals(8, rec.length);
        assertEquals(-1, rec[5]);

        // group match 1, won 2-1
        playMatch(2, 1);
        pressUntil(OK, () -> num("gameState") == 19);
        await("group table", () -> num("stateFrame") > 3);
        assertEquals(1, num("round"));
        byte[][] grid = (byte[][]) get("groupTable");
        assertArrayEquals(new byte[] {1, 1, 0, 0, 2, 1, 3}, grid[0]);
        assertArrayEquals(new byte[] {1, 0, 0, 1, 1, 2, 0}, grid[1]);
        // Column 0 is games played. The other pairing's match is filled in too.
        assertEquals(1, grid[2][0]); // 2 v 3 filled in at random
        assertEquals(1, grid[3][0]);
        assertEquals(14, num("rivalTeam"));
        // saved: round 0, groupWinner, group, the four rows and the 4x7 grid, then savedA/savedB
        rec = store();
        // 42 records = 5 before, 35 from round to grid (1 + 1 + 1 + 4 + 28), then savedA and
        // savedB.
        assertEquals(42, rec.length);
        int[] expected = new int[35];
        // The save stores round - 1, and the round is 1 here.
        expected[0] = 0;
        expected[1] = num("groupWinner");
        expected[2] = num("group");
        for (int i = 0; i < 4; i++) {
            expected[3 + i] = ((byte[]) get("groupTeams"))[i];
            for (int j = 0; j < 7; j++) {
                expected[7 + i * 7 + j] = grid[i][j];
            }
        }
        assertArrayEquals(expected, Arrays.copyOfRange(rec, 5, 40));
        byte[][] savedGrid = new byte[4][];
        for (int i = 0; i < 4; i++) {
            // The rows are copied so the check after reloading compares against this round's
            // values.
            savedGrid[i] = grid[i].clone();
        }

        // leave during match 2 (pause, PREV wraps to EXIT, then GO MENU): the tournament is dropped
        toKickOff();
        holdUntil(OK, () -> num("state") == 13);
        pressUntil(PREV, () -> num("selected") == 4);
        pressUntil(PREV, () -> num("selected") == 3);
        press(OK);
        await("main menu", () -> num("state") == 1 && num("stateFrame") > 1);
        // Only the in-memory round is dropped; the store still holds round 0, as the reload shows.
        assertEquals(-1, num("round"));
        // as after a restart of the MIDlet: loadSettings reads the store again in state 3
        set("flags", null);
        pressUntil(OK, () -> num("state") == 2);
        pressUntil(OK, () -> num("state") == 3);
        await("NEW / CONTINUE", () -> num("stateFrame") > 2);
        assertEquals(0, num("round"));
        assertEquals(1, num("selected")); // CONTINUE shown and pre-selected
        pressUntil(OK, () -> num("state") == 12);
        await("group table", () -> num("gameState") == 19 && num("stateFrame") > 3);
        // the round is replayed from the save, without a new random fill
        assertEquals(1, num("round"));
        assertArrayEquals(new byte[] {15, 13, 14, 12}, (byte[]) get("groupTeams"));
        assertTrue(Arrays.deepEquals(savedGrid, (byte[][]) get("groupTable")));
        assertEquals(15, num("homeTeam"));
        assertEquals(14, num("rivalTeam"));

        playMatch(1, 0);
        pressUntil(OK, () -> num("gameState") == 19);
        await("group table", () -> num("stateFrame") > 3);
        assertEquals(2, num("round"));
        assertEquals(12, num("rivalTeam"));
        playMatch(1, 0);
        pressUntil(OK, () -> num("gameState") == 19);
        await("group table", () -> num("stateFrame") > 3);
        // three wins: 9 points, the home team tops the group (CONGRATULATIONS)
        assertEquals(3, num("round"));
        // Goals 2 + 1 + 1 = 4 for and 1 against, 3 wins for 9 points.
        assertArrayEquals(new byte[] {3, 3, 0, 0, 4, 1, 9}, ((byte[][]) get("groupTable"))[0]);
        assertEquals(0, num("groupWinner"));
        // group holds the runner-up's slot, so this gives its team.
        int second = ((byte[]) get("groupTeams"))[num("group")];

        // OK opens the knockout bracket
        pressUntil(OK, () -> num("gameState") == 20);
        await("bracket", () -> num("stateFrame") > 3);
        // Round 4 is the first knockout round, which uses bracket row 0.
        assertEquals(4, num("round"));
        byte[] row = ((byte[][]) get("bracket"))[0];
        int home = num("bracketSlot");
        assertTrue(home >= 0 && home < 4);
        assertEquals(15, row[home]);
        // The group runner-up is drawn exactly once into the other half, slots 4 to 7.
        assertEquals(1, Arrays.stream(new int[] {row[4], row[5], row[6], row[7]}).filter(t -> t == second).count());
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < i; j++) {
                assertNotEquals(row[i], row[j]);
            }
            // the six others come from outside the group 12-15
            assertTrue(row[i] == 15 || row[i] == second || row[i] < 12);
        }
        assertEquals(15, num("homeTeam"));
        // The rival is the neighbouring slot, for example 2 meets 3 and 5 meets 4.
        assertEquals(row[home ^ 1], num("rivalTeam"));
        // saved: round 3, bracketSlot, then the bracket rows 8 + 4 + 2 + 1
        rec = store();
        // Record 6 is round - 1 = 3, record 13 is bracketSlot, and row 0 starts at record 14.
        assertEquals(30, rec.length);
        assertEquals(3, rec[5]);
        assertEquals(home, rec[12]);
        for (int i = 0; i < 8; i++) {
            assertEquals(row[i], rec[13 + i]);
        }
    }

    /** Plays a match from the group table to full time, ending each half by setting the clock. */
    private static void playMatch(int homeGoals, int awayGoals) throws Exception {
        toKickOff();
        set("clockMinutes", get("halfTurns"));
        set("clockSeconds", (byte) 59);
        await("half time", () -> num("gameState") == 16);
        pressUntil(OK, () -> num("gameState") == 9);
        assertEquals(6, num("halfTurns"));
        assertEquals(1, num("humanSide"));
        pressUntil(FIRE, () -> num("gameState") == 8);
        // after the half-time swap the user's team is side 1
        byte[] score = (byte[]) get("score");
        // After the half-time swap the user is side 1, so homeGoals goes to score[1].
        score[1] = (byte) homeGoals;
        score[0] = (byte) awayGoals;
        set("clockMinutes", get("halfTurns"));
        set("clockSeconds", (byte) 59);
        await("full time", () -> num("gameState") == 16);
    }

    /** From the group table or bracket through VS, strategy, stadium, weather, time and control to play. */
    private static void toKickOff() throws Exception {
        pressUntil(OK, () -> num("gameState") == 2);
        pressUntil(OK, () -> num("gameState") == 2 && num("stateFrame") > 1);
        pressUntil(OK, () -> num("gameState") == 22);
        pressUntil(OK, () -> num("gameState") == 24);
        pressUntil(OK, () -> num("gameState") == 3);
        pressUntil(OK, () -> num("gameState") == 4);
        pressUntil(OK, () -> num("gameState") == 5);
        await("walk-out", () -> num("gameState") == 6);
        pressUntil(OK, () -> num("gameState") == 9);
        pressUntil(FIRE, () -> num("gameState") == 8);
    }

    /** The values of the game's RecordStore, record 1 first. */
    private static int[] store() throws Exception {
        // false opens only an existing store; without one the call throws
        // RecordStoreNotFoundException.
        RecordStore rs = RecordStore.openRecordStore("Germany2005Za", false);
        try {
            int[] v = new int[rs.getNumRecords()];
            for (int i = 0; i < v.length; i++) {
                // Record ids start at 1, and each record is a decimal number stored as text.
                v[i] = Integer.parseInt(new String(rs.getRecord(i + 1)));
            }
            return v;
        } finally {
            rs.closeRecordStore();
        }
    }
}
