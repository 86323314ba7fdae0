import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Tournament rules, FloatInt arithmetic and the cWorld pitch from w.bin, without the phone. */
public class RulesTest extends Phone {
    static cWorld w;

    @BeforeClass
    public static void loadWorld() throws Exception {
        w = new cWorld(40, 50);
        w.load(RulesTest.class.getResourceAsStream("/res/w.bin"));
        // The game's static world points at the pitch under test.
        cGame.world = w;
    }

    @Test // recordMatch: a win gives 3 points, a draw 1 each, a loss 0; played, W/D/L and goals for/against
    public void recordMatchScoresWinDrawLoss() throws Exception {
        set("groupTable", new byte[4][7]);
        // Arguments read as goals of the first slot, goals of the second, first slot, second slot.
        // Slot 0 ends with 2-1, 1-1 and 0-3: played 3, W1 D1 L1, goals 3 for and 5 against, 4
        // points.
        call("recordMatch", 2, 1, 0, 1);
        call("recordMatch", 1, 1, 0, 2);
        call("recordMatch", 0, 3, 0, 3);
        byte[][] g = (byte[][]) get("groupTable");
        // Row layout: played, won, drawn, lost, goals for, goals against, points.
        assertArrayEquals(new byte[] {3, 1, 1, 1, 3, 5, 4}, g[0]);
        assertArrayEquals(new byte[] {1, 0, 0, 1, 1, 2, 0}, g[1]);
        assertArrayEquals(new byte[] {1, 0, 1, 0, 1, 1, 1}, g[2]);
        assertArrayEquals(new byte[] {1, 1, 0, 0, 3, 0, 3}, g[3]);
    }

    @Test // pickBestTeam: most points, then the better goal difference, then the earlier slot
    public void pickBestTeamRanksByPointsGoalDifferenceSlot() throws Exception {
        grid(new int[][] {{4, 5, 5}, {6, 5, 3}, {6, 6, 3}, {4, 9, 0}});
        // Slot 1 is 5 - 3 = +2 and slot 2 is 6 - 3 = +3.
        assertEquals(2, pick(-1)); // 6 points each, +3 beats +2
        grid(new int[][] {{4, 5, 5}, {6, 6, 3}, {6, 4, 1}, {4, 9, 0}});
        // Slot 1 is 6 - 3 = +3 and slot 2 is 4 - 1 = +3, so the tie goes to the earlier slot.
        assertEquals(1, pick(-1)); // 6 points and +3 each: slot 1 before slot 2
        grid(new int[][] {{7, 0, 3}, {6, 9, 0}, {3, 1, 1}, {1, 0, 0}});
        // 7 points at -3 beat 6 points at +9.
        assertEquals(0, pick(-1)); // points before goal difference
    }

    @Test // pickBestTeam(unmark) finds the runner-up: unmark 0 starts the scan at slot 1, another unmark skips its slot
    public void pickBestTeamSkipsTheUnmarkedTeam() throws Exception {
        grid(new int[][] {{9, 6, 0}, {3, 2, 2}, {6, 2, 1}, {6, 3, 1}});
        assertEquals(0, pick(-1));
        // With slot 0 out, slots 2 and 3 have 6 points each, and +2 beats +1.
        assertEquals(3, pick(0));
        grid(new int[][] {{3, 2, 2}, {4, 2, 2}, {9, 6, 0}, {6, 3, 1}});
        assertEquals(2, pick(-1));
        assertEquals(3, pick(2));
    }

    @Test // advanceBracket: a win copies the team into the next row at index / 2
    public void advanceBracketWinMovesUp() throws Exception {
        byte[][] b = bracket(4, 5);
        // Round 4 uses bracket row 0. Slot 5 wins 2-1, so team 15 moves to row 1 at 5 / 2 = 2.
        call("advanceBracket", 2, 1);
        assertEquals(15, b[1][2]);
        assertEquals(2, num("bracketSlot"));
    }

    @Test // advanceBracket: a loss or a draw puts the sibling into the next row and sets bracketSlot -1
    public void advanceBracketLossGivesSiblingTheSlot() throws Exception {
        byte[][] b = bracket(4, 4);
        // Slot 4 loses, so its sibling slot 5 (team 15) takes row 1, index 2.
        call("advanceBracket", 0, 1);
        assertEquals(15, b[1][2]);
        assertEquals(-1, num("bracketSlot"));
        b = bracket(5, 3); // semi final, odd index, draw
        // Round 5 uses row 1. Slot 3 draws, so sibling slot 2 (team 22) takes row 2 at 3 / 2 = 1.
        call("advanceBracket", 1, 1);
        assertEquals(22, b[2][1]);
        assertEquals(-1, num("bracketSlot"));
    }

    @Test // FloatInt add/subtract align the exponents; an overflowing sum is scaled by 10; subtract leaves its argument
    public void floatIntAddAndSubtract() {
        FloatInt a = new FloatInt(15, -1);
        a.add(new FloatInt(2));
        // 1.5 + 2 = 3.5, held as 35e-1 after the integer is aligned to exponent -1.
        assertValue(35, -1, a);
        FloatInt b = new FloatInt(5, -1);
        a.subtract(b);
        assertValue(30, -1, a);
        assertValue(5, -1, b);
        FloatInt big = new FloatInt(2000000000);
        big.add(new FloatInt(2000000000));
        // 4e9 does not fit an int, so the sum becomes 400000000e1.
        assertValue(400000000, 1, big);
        assertEquals(3, a.toInt());
    }

    @Test // FloatInt multiply: mantissas multiply, exponents add; zero gives (0,0); a product too big for an int is scaled
    public void floatIntMultiply() {
        FloatInt a = new FloatInt(15, -1);
        a.multiply(new FloatInt(-3));
        // 1.5 * -3 = -4.5, which is -45e-1.
        assertValue(-45, -1, a);
        FloatInt big = new FloatInt(100000);
        big.multiply(new FloatInt(100000));
        // 1e10 does not fit an int, so the product becomes 1000000000e1.
        assertValue(1000000000, 1, big);
        a.multiply(new FloatInt(0, 3));
        assertValue(0, 0, a);
    }

    @Test // FloatInt divide: long division with trailing zeros stripped; endless fractions stop near 2^31/10; x/0 = 0
    public void floatIntDivide() {
        FloatInt a = new FloatInt(-7);
        a.divide(new FloatInt(2));
        // -7 / 2 = -3.5, which is -35e-1.
        assertValue(-35, -1, a);
        a = new FloatInt(300);
        a.divide(new FloatInt(2));
        // 150 loses its trailing zero and becomes 15e1.
        assertValue(15, 1, a);
        a = new FloatInt(1);
        a.divide(new FloatInt(3));
        // Nine digits of 3 are kept, since a tenth would pass 2^31 / 10 = 214748364.
        assertValue(333333333, -9, a);
        a.divide(new FloatInt(0));
        assertValue(0, 0, a);
    }

    @Test // cWorld w.bin: goal-line centres at lengthOffset +-447600, corners at widthOffset +-252160 (the positive-end
          // ones inside the goal line by more than a computer corner's lift), keepers just inside
    public void worldOffsetsAtGoalLinesAndCorners() {
        int[][] expected = {{4, -447600, -252160}, {5, -447600, 252160}, {6, -447600, 0},
                            {7, 447600, 0}, {8, 407813, -252160}, {9, 407813, 252160}};
        for (int[] e : expected) {
            Point2D p = new Point2D(w.spotX[e[0]], w.spotY[e[0]]);
            assertEquals("spot " + e[0], e[1], w.lengthOffset(p));
            assertEquals("spot " + e[0], e[2], w.widthOffset(p));
        }
        int keeper0 = w.lengthOffset(new Point2D(w.homeGoal.posX - 60, w.homeGoal.posY + 30));
        // The home keeper stands less than 20000 inside the home goal line.
        assertTrue(keeper0 > -447600 && keeper0 < -447600 + 20000);
        // The away keeper's offset from the away goal is the mirror image of the home keeper's.
        assertEquals(-keeper0, w.lengthOffset(new Point2D(w.awayGoal.posX + 60, w.awayGoal.posY - 30)));
    }

    @Test // cWorld cellTypes: goal mouths 6 / 7 hold the goal-line centres, goal lines 3 / 4, touchlines 2 / 5, 0 in, 1 out
    public void worldCellCodesAtTheBoundary() {
        assertEquals(6, cell(w.spotX[7], w.spotY[7]));
        assertEquals(7, cell(w.spotX[6], w.spotY[6]));
        // One step of (80, 40) beyond each goal-line centre lands on the goal line itself.
        assertEquals(3, cell(w.spotX[7] + 80, w.spotY[7] + 40));
        assertEquals(4, cell(w.spotX[6] - 80, w.spotY[6] - 40));
        assertEquals(2, cell(360, 180)); // halfway line meets the upper-left touchline
        assertEquals(5, cell(760, 380)); // and the lower-right one
        assertEquals(0, cell(w.centerSpot.posX, w.centerSpot.posY));
        assertEquals(1, w.cellTypes[0][0]);
    }

    @Test // cWorld formationPoint: team 1 is team 0 reflected through the centre spot; a bad formation gives the centre
    public void formationPointMirrorsTeamOne() {
        for (int f = 0; f < 11; f++) {
            for (int s = 0; s < 10; s++) {
                Point2D a = w.formationPoint(0, f, s), b = w.formationPoint(1, f, s);
                // Reflection through the centre means a + b = 2 * centre on each axis.
                assertEquals(2 * w.centerSpot.posX, a.posX + b.posX);
                assertEquals(2 * w.centerSpot.posY, a.posY + b.posY);
            }
        }
        Point2D p = w.formationPoint(0, 11, 0);
        assertEquals(w.centerSpot.toString(), p.toString());
        // A bad formation gives a new point equal to the centre, not the shared centre object
        // itself.
        assertNotSame(w.centerSpot, p);
    }

    @Test // cWorld.belowSlope: true in the outside half of an 80x40 boundary cell for each inward normal
    public void belowSlopeOutsideHalves() {
        Point2D lowerLeft = new Point2D(10, 10), upperRight = new Point2D(70, 30);
        Point2D lowerRight = new Point2D(70, 10), upperLeft = new Point2D(10, 30);
        assertTrue(cWorld.belowSlope(45, lowerLeft));
        assertFalse(cWorld.belowSlope(45, upperRight));
        assertTrue(cWorld.belowSlope(225, upperRight));
        assertFalse(cWorld.belowSlope(225, lowerLeft));
        assertTrue(cWorld.belowSlope(135, lowerRight));
        assertFalse(cWorld.belowSlope(135, upperLeft));
        assertTrue(cWorld.belowSlope(315, upperLeft));
        assertFalse(cWorld.belowSlope(315, lowerRight));
        // (40, 20) is the middle of the 80x40 cell, so it lies on both diagonals.
        Point2D onDiagonal = new Point2D(40, 20); // on both diagonals: in neither outside half
        for (int angle : new int[] {45, 135, 225, 315}) {
            assertFalse(cWorld.belowSlope(angle, onDiagonal));
        }
        // 90 is not one of the diagonal normals, so the result is false even for an outside
        // corner.
        assertFalse(cWorld.belowSlope(90, lowerLeft));
    }

    private static int cell(int x, int y) {
        // Cells are indexed by pixel / tile size on each axis.
        return w.cellTypes[x / w.tileWidth][y / w.tileHeight];
    }

    /** Fills the group table from {points, goals for, goals against} per slot. */
    private static void grid(int[][] rows) throws Exception {
        byte[][] g = new byte[4][7];
        for (int i = 0; i < 4; i++) {
            // Only points, goals for and goals against are filled in; the other columns stay 0.
            g[i][6] = (byte) rows[i][0];
            g[i][4] = (byte) rows[i][1];
            g[i][5] = (byte) rows[i][2];
        }
        set("groupTable", g);
    }

    private static int pick(int unmark) throws Exception {
        // The cast to byte is needed because Method.invoke does not narrow an Integer to a byte
        // parameter.
        return ((Number) call("pickBestTeam", (byte) unmark)).intValue();
    }

    /** Bracket row r holds teams 10 * (r + 1) + slot; sets round and bracketSlot. */
    private static byte[][] bracket(int round, int index) throws Exception {
        byte[][] b = new byte[4][];
        // Rows of 8, 4, 2 and 1 hold distinct values, for example row 1, slot 2 holds 22. That way
        // a copied team shows where it came from.
        for (int r = 0, n = 8; r < 4; r++, n /= 2) {
            b[r] = new byte[n];
            for (int i = 0; i < n; i++) {
                b[r][i] = (byte) (10 * (r + 1) + i);
            }
        }
        set("bracket", b);
        set("round", (byte) round);
        set("bracketSlot", (byte) index);
        return b;
    }

    private static void assertValue(int mantissa, int exponent, FloatInt f) {
        // Compared as text such as "35e-1", so a failure shows both the mantissa and the exponent.
        assertEquals(mantissa + "e" + exponent, f.mantissa + "e" + f.exponent);
    }
}
