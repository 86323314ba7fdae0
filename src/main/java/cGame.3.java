import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Canvas that runs the whole game from static fields. paint both advances and draws the current
 * screen, so logic speed is tied to the repaint rate.
 */
public class cGame extends Canvas implements Runnable, PlayerListener {

    private static Copaamerica midlet;
    private static byte state;
    static byte level2;
    private static byte loadState = 0;

    static Point2D position;
    private static int lastKey;
    static Image[] images;
    static int frame = 0;
    private static boolean repaint = true;
    static boolean dirty = true;

    private static byte menuState = 0;
    private static byte selected = 0;
    static short screenWidth = -1;
    static short screenHeight = -1;
    static short offsetX;
    static short offsetY;
    static short animSpeed;
    private static short elapsed;

    static byte[][] animSizes;
    static byte[][][][] animBytes;
    static short[][][][] animShorts;
    private static boolean knockout = false;
    private static byte maxTurns;
    private static byte halfTurns;
    private static byte awayTeam;
    private static byte matchIndex;

    private static byte animPhase = -1;
    private static boolean altMusic = false;

    static byte humanSide = 0;
    private static byte[] score;
    private static String scoreText = null;
    private static byte scoreWidth;
    private static byte homeTeam;
    private static byte rivalTeam;
    private static byte homeShotType = 5;
    private static byte awayShotType = 4;

    private static byte lastSpriteA;
    private static byte lastSpriteB;

    static boolean optionOn = true;

    static int elapsedA = 0;
    static int elapsedB = 0;

    static cWorld world = null;
    static cObject player;
    static byte heroState;
    static cObject currentPlayer;
    static cObject goal;
    static cObject[] objects;

    private static cObject[] activeObjects;
    private static cObject[] awayPlayers;
    private static cObject[] goalkeepers;
    private static cObject leftGoalie;
    private static cObject rightGoalie;

    static byte activeCount;
    static short[][] kickTable;
    static short[][] boundaries;

    static boolean unitsUpdated;
    static short resetTimer;

    static Point2D cursor;
    static Point2D aim;
    static byte cursorX;
    static byte cursorY = 0;

    private static byte penaltyRound;
    /**
     * 20 kick pairs by 2 sides: 1 for a goal, 0 for a miss, -1 for not taken.
     */
    private static byte[][] penaltyResults;

    private static byte firstPick;
    private static byte group;
    /**
     * -1 means no tournament is running. 0-2 are group rounds, and from 3 up round - 3 is the
     * knockout row.
     */
    private static byte round = -1;
    private static byte[] groupTeams;
    private static byte[][] groupTable;
    /**
     * Home team's slot in the current bracket row. -1 is treated below as the home team having no
     * slot left.
     */
    private static byte bracketSlot;
    /**
     * Knockout rows of 8, 4, 2 and 1 team indices, with -1 marking an empty slot.
     */
    private static byte[][] bracket;
    private static boolean groupStarted;

    static String message;
    static byte difficulty;
    static byte iconIndex;

    private static short[] layout;
    private static short[] arrowAnim;

    private static byte soundState = 0;
    private static String shownMessage = "";
    private static byte bonusA;
    private static byte bonusB;

    /**
     * Draws one frame. Outside state 12, everything goes to updateAndDraw. In state 12, level2
     * selects a sub-state whose logic runs on every call, while most drawing waits for repaint (b)
     * and dirty. An exception anywhere is printed and ends the frame, and state changed before it
     * stays changed.
     */
    public void paint(Graphics g) {
		try {

			boolean b = repaint;
			Graphics g2 = g;

			if (state != 12) {

				updateAndDraw(g2, b);

			} else {

                Graphics g3 = g2;
                boolean b2 = b;

                // menuState counts frames since it was last set to 0, and stops at 10. Each case
                // 1, 2 and 3 branch below runs once, on successive frames. A branch that writes
                // menuState = 0 runs its case 1 again on the next frame, and one that writes
                // menuState = 1 runs its case 2 again.
                if(menuState < 10) {

                    menuState++;
                }

                activeCount = 0;

                switch(level2) {
                    case 0:
                        switch(menuState) {
                            case 1:

                                dirty = true;

                                resetBar();
                                break;
                            case 2:

                                loadImage(18);
                                loadImage(40);
                                loadImage(29);
                                loadImage(30);

                                dirty = true;
                                break;
                            case 3:

                                loadImage(20);
                                loadImage(21);
                                loadImage(31);
                                loadImage(32);

                                dirty = true;
                                break;
                            case 4:

                                loadImage(22);

                                dirty = true;
                                break;
                            default:

                                homeTeam = -1;
                                rivalTeam = -1;
                                homeShotType = -1;
                                awayShotType = -1;

                                switch(animPhase) {
                                    case 0:

                                        // With animPhase 0 and round already set, the tournament
                                        // resumes: rounds 0-2 go to the group (19) and later ones
                                        // to the knockout (20). With round -1 this falls through
                                        // to default and state 1.
                                        if(round != -1) {

                                            if(round < 3) {

                                                setGameState((byte) 19);

                                                break;
                                            } else {

                                                setGameState((byte) 20);

                                                break;
                                            }
                                        }
                                    default:

                                        setGameState((byte) 1);

                                        break;
                                }
                        }

                        if(b2 && dirty) {

                            dirty = false;

                            drawProgressBar(g3, 5, true, getText(4, 2, -1));
                        }
                        break;
                    case 1:
                        switch(animPhase) {
                            case 0:

                                // animPhase 0 picks only the home team. round -1 makes state 19
                                // start a new group, and bonusA and bonusB at -1 make states 21 to
                                // 24 choose them again.
                                homeTeam = (byte) runMenuFrame(g3, b2);

                                if(homeTeam != -1) {

                                    round = -1;

                                    setGameState((byte) 19);

                                    bonusA = -1;
                                    bonusB = -1;

                                    return;
                                }
                                break;
                            default:

                                // When animPhase is not 0, both teams are picked. A frame that
                                // completes the home pick also calls runMenuFrame for the rival,
                                // and nothing advances until both are set.
                                if(homeTeam == -1) {

                                    homeTeam = (byte) runMenuFrame(g3, b2);
                                }

                                if(rivalTeam == -1) {

                                    rivalTeam = (byte) runMenuFrame(g3, b2);
                                }

                                if(homeTeam != -1 && rivalTeam != -1) {

                                    switch(animPhase) {
                                        case 1:

                                            setGameState((byte) 2);

                                            return;
                                        case 2:

                                            // animPhase 2 skips the shot-type menu and takes both
                                            // values from column 4 of teamTable.
                                            homeShotType = (byte) Integer.parseInt(Texts.teamTable[homeTeam][4]);
                                            awayShotType = (byte) Integer.parseInt(Texts.teamTable[rivalTeam][4]);

                                            setGameState((byte) 5);

                                            return;
                                        default:

                                            return;
                                    }
                                }
                        }
                        break;
                    case 2:
                        if(menuState == 1) {

                            // On the team preview, menuState goes back to 0 every frame, so the
                            // increment at the top brings it back to 1 and this branch runs again.
                            // Only -6, 8 or 53 leave it at 1. The next frame then reaches case 2
                            // and the shot-type list. With animPhase 0, -7 does nothing here.
                            // Otherwise it clears both picks and returns to state 1.
                            menuState = 0;
                            dirty = true;

                            switch(popKey()) {
                                case -7:

                                    if(animPhase != 0) {

                                        homeTeam = -1;
                                        rivalTeam = -1;

                                        homeShotType = -1;
                                        awayShotType = -1;

                                        setGameState((byte) 1);
                                    }

                                    return;
                                case -6:
                                case 8:
                                case 53:

                                    playMusic(2);

                                    menuState = 1;

                                    return;
                            }
                        } else {

                            switch(menuState) {
                                case 2:

                                    dirty = true;

                                    if(homeShotType != -1) {

                                        // selected 0-4 maps to shot types 4-8. It comes from
                                        // homeShotType - 4, or from column 4 of teamTable when no
                                        // type is set yet.
                                        selected = (byte) (homeShotType - 4);
                                    } else {

                                        selected = (byte) (Integer.parseInt(Texts.teamTable[homeTeam][4]) - 4);
                                    }
                                    break;
                                default:

                                    switch(popKey()) {
                                        case -7:

                                            if(animPhase != 0) {

                                                homeTeam = -1;
                                                rivalTeam = -1;

                                                homeShotType = -1;
                                                awayShotType = -1;

                                                setGameState((byte) 1);
                                            }
                                            return;
                                        case -6:
                                        case 8:
                                        case 53:

                                            playMusic(2);

                                            homeShotType = (byte) (4 + selected);

                                            // animPhase 0 goes on to state 22 and other modes to
                                            // 21. Both run the same branch further down.
                                            if(animPhase == 0) {

                                                setGameState((byte) 22);
                                            } else {

                                                setGameState((byte) 21);
                                            }

                                            return;
                                        case 1:
                                        case 2:
                                        case 50:
                                        case 52:

                                            playMusic(1);

                                            // The selection wraps: 0 goes to 4 and 4 goes to 0.
                                            // The other lists below wrap the same way at their own
                                            // last index.
                                            if(--selected < 0) {

                                                selected = 4;
                                            }

                                            dirty = true;

                                            initLayout(false);

                                            break;
                                        case 5:
                                        case 6:
                                        case 54:
                                        case 56:

                                            playMusic(1);

                                            if(++selected > 4) {

                                                selected = 0;
                                            }

                                            dirty = true;

                                            initLayout(false);

                                            break;
                                    }
                            }
                        }

                        if(b2) {

                            if(dirty) {

                                dirty = false;

                                drawBackground(g3);

                                if(menuState == 0) {

                                    drawSprite(g3, 18, 92, 64, homeTeam);
                                    drawSprite(g3, 18, 92, 224, rivalTeam);

                                    g3.setClip(offsetX, offsetY, 240, 320);

                                    drawGlyphString(g3, getText(6, homeTeam, -1), 120, 32, 0, 1);
                                    drawGlyphString(g3, getText(0, 12, -1), 120, 160, 0, 1);
                                    drawGlyphString(g3, getText(6, rivalTeam, -1), 120, 288, 0, 1);
                                } else {

                                    int i;
                                    int i2;
                                    int i3;
                                    int i4;
                                    int i5;

                                    i = 0;
                                    drawMenuItem(g3, getText(2, 1, 0), 0, 1, 8, i, 4491331, 240, 30, 0, 0, false);
                                    drawMenuItem(g3, getText(2, 1, 1), 2, 1, 9, i, 4491331, 240, 14, 0, 100, true);

                                    // The rows are 30 pixels apart (114, 144, ..., 234) to match
                                    // the 30-pixel item height. The selected row uses style 2 and
                                    // the other colour.
                                    i2 = drawMenuItem(g3, "", 2, -1, 8,  selected == 0 ? 2 : 1, selected == 0 ? 11158596 : 13097314, 240, 30, 0, 114, false);
                                    drawGlyphString(g3, getText(2, 1, 2), 53, i2 + 114, 2, -1);

                                    if(selected == 0) {

                                        // layout[7] keeps the y of the selected row. The side
                                        // markers are drawn at layout[7] + 15 - 8, which is the
                                        // row top plus half the 30-pixel row, less 8.
                                        layout[7] = 114;
                                    }

                                    i3 = drawMenuItem(g3, "", 2, -1, 8,  selected == 1 ? 2 : 1, selected == 1 ? 11158596 : 13097314, 240, 30, 0, 144, false);
                                    drawGlyphString(g3, getText(2, 1, 3), 53, i3 + 144, 2, -1);

                                    if(selected == 1) {

                                        layout[7] = 144;
                                    }

                                    i4 = drawMenuItem(g3, "", 2, -1, 8,  selected == 2 ? 2 : 1, selected == 2 ? 11158596 : 13097314, 240, 30, 0, 174, false);
                                    drawGlyphString(g3, getText(2, 1, 4), 53, i4 + 174, 2, -1);

                                    if(selected == 2) {

                                        layout[7] = 174;
                                    }

                                    i5 = drawMenuItem(g3, "", 2, -1, 8,  selected == 3 ? 2 : 1, selected == 3 ? 11158596 : 13097314, 240, 30, 0, 204, false);
                                    drawGlyphString(g3, getText(2, 1, 5), 53, i5 + 204, 2, -1);

                                    if(selected == 3) {

                                        layout[7] = 204;
                                    }

                                    i4 = drawMenuItem(g3, "", 2, -1, 8,  selected == 4 ? 2 : 1, selected == 4 ? 11158596 : 13097314, 240, 30, 0, 234, false);
                                    drawGlyphString(g3, getText(2, 1, 6), 53, i4 + 234, 2, -1);

                                    if(selected == 4) {

                                        layout[7] = 234;
                                    }

                                    int i6 = 122 + offsetX + 3;
                                    int i7 = 116 + offsetY + 3;

                                    drawSprite(g3, 21, 122, 116, 0);
                                    g3.setClip(offsetX, offsetY, 240, 320);

                                    short width = (short) images[21].getWidth();
                                    short height = (short) images[21].getHeight();

                                    // The pattern follows the shot type (selected + 4): three rows
                                    // of 2 to 4 dots at 1/4, 2/4 and 3/4 of the image height.
                                    // Example: type 4 draws 3, 3 and 4 dots.
                                    switch(selected  + 4) {
                                        case 4:

                                            drawDotTriple(g3, i6, i7 + height/4, (short)6, width);
                                            drawDotTriple(g3, i6, i7 + 2*(height/4), (short)6, width);
                                            drawDotQuad(g3, i6, i7 + 3*(height/4), (short)6, width);
                                            break;
                                        case 5:

                                            drawDotTriple(g3, i6, i7 + height/4, (short)6, width);
                                            drawDotQuad(g3, i6, i7 + 2*(height/4), (short)6, width);
                                            drawDotTriple(g3, i6, i7 + 3*(height/4), (short)6, width);
                                            break;
                                        case 6:

                                            drawDotQuad(g3, i6, i7 + height/4, (short)6, width);
                                            drawDotTriple(g3, i6, i7 + 2*(height/4), (short)6, width);
                                            drawDotTriple(g3, i6, i7 + 3*(height/4), (short)6, width);
                                            break;
                                        case 7:

                                            drawDotQuad(g3, i6, i7 + height/4, (short)6, width);
                                            drawDotQuad(g3, i6, i7 + 2*(height/4), (short)6, width);
                                            drawDotPair(g3, i6, i7 + 3*(height/4), (short)6, width);
                                            break;
                                        case 8:

                                            drawDotPair(g3, i6, i7 + height/4, (short)6, width);
                                            drawDotQuad(g3, i6, i7 + 2*(height/4), (short)6, width);
                                            drawDotQuad(g3, i6, i7 + 3*(height/4), (short)6, width);
                                            break;
                                    }

                                    g3.setColor(0);

                                    // A 6-pixel dot at half width and 9/10 of the height. It is
                                    // drawn first in black, one pixel down and right as a shadow,
                                    // then in red.
                                    g3.fillArc(i6 + width/2 - 6 + 1, i7 + height*9/10 - 6 + 1, 6, 6, 0, 360);

                                    g3.setColor(0xff0000);
                                    g3.fillArc(i6 + width / 2 - 6, i7 + height * 9 / 10 - 6, 6, 6, 0, 360);
                                }
                            }

                            if(menuState > 0) {

                                drawSprite(g3, 24, 4, layout[7] + 15 - 8, 5);
                                drawSprite(g3, 24, 220, layout[7] + 15 - 8, 5);

                                advanceAnimation();

                                drawSprite(g3, 3, arrowAnim[4], arrowAnim[5], arrowAnim[0] == 0 ? 3 : 1);
                                drawSprite(g3, 3, arrowAnim[6], arrowAnim[7], arrowAnim[0] == 0 ? 2 : 0);
                            }
                        }
                        break;
                    case 3:
                        switch(menuState) {
                            case 1:

                                dirty = true;

                                // The list opens on the middle entry, which is maxTurns 6.
                                selected = 1;
                                break;
                            default:

                                switch(popKey()) {
                                    case -7:

                                        // -7 goes back to state 24 with animPhase 0 and to state
                                        // 23 otherwise. Both run the same settings branch.
                                        if(animPhase == 0) {

                                            setGameState((byte) 24);
                                        } else {

                                            setGameState((byte) 23);
                                        }

                                        menuState = 0;

                                        return;
                                    case -6:
                                    case 8:
                                    case 53:

                                        playMusic(2);

                                        switch(selected) {
                                            case 0:

                                                // selected 0, 1 and 2 give maxTurns 4, 6 and 8. The
                                                // first half ends at maxTurns >> 1.
                                                maxTurns = 4;
                                                break;
                                            case 1:
                                                maxTurns = 6;
                                                break;
                                            case 2:

                                                maxTurns = 8;
                                                break;
                                        }

                                        setGameState((byte) 4);

                                        return;
                                    case 1:
                                    case 2:
                                    case 50:

                                        playMusic(1);

                                        if(--selected < 0) {

                                            selected = 2;
                                        }

                                        dirty = true;

                                        initLayout(false);

                                        break;
                                    case 5:
                                    case 6:
                                    case 56:

                                        playMusic(1);

                                        if(++selected > 2) {

                                            selected = 0;
                                        }

                                        dirty = true;

                                        initLayout(false);

                                        break;
                                }
                        }

                        if(b2) {

                            if(dirty) {

                                int i;
                                int i2;
                                int i3;

                                dirty = false;

                                drawBackground(g3);

                                drawMenuItem(g3, getText(2, 2, 0), 2, 1, 9, 0, 4491331, 240, 14, 0, 119, true);

                                i = drawMenuItem(g3, "", 2, -1, 8,  selected == 0 ? 2 : 1, selected == 0 ? 11158596 : 13097314, 240, 30, 0, 133, false);
                                drawGlyphString(g3, getText(2, 2, 1), 53, i + 133, 2, -1);

                                if(selected == 0) {

                                    layout[7] = 133;
                                }

                                i2 = drawMenuItem(g3, "", 2, -1, 8,  selected == 1 ? 2 : 1, selected == 1 ? 11158596 : 13097314, 240, 30, 0, 163, false);
                                drawGlyphString(g3, getText(2, 2, 2), 53, i2 + 163, 2, -1);

                                if(selected == 1) {

                                    layout[7] = 163;
                                }

                                i3 = drawMenuItem(g3, "", 2, -1, 8,  selected == 2 ? 2 : 1, selected == 2 ? 11158596 : 13097314, 240, 30, 0, 193, false);
                                drawGlyphString(g3, getText(2, 2, 3), 53, i3 + 193, 2, -1);

                                if(selected == 2) {

                                    layout[7] = 193;
                                }

                                drawSprite(g3, 22, 122, 133, 0);
                            }

                            drawSprite(g3, 24, 4, layout[7] + 15 - 8, 5);
                            drawSprite(g3, 24, 220, layout[7] + 15 - 8, 5);

                            advanceAnimation();

                            drawSprite(g3, 3, arrowAnim[4], arrowAnim[5], arrowAnim[0] == 0 ? 3 : 1);
                            drawSprite(g3, 3, arrowAnim[6], arrowAnim[7], arrowAnim[0] == 0 ? 2 : 0);
                        }
                        break;
                    case 4:
                        switch(menuState) {
                            case 1:

                                dirty = true;

                                // The list opens on the current setting: 0 when optionOn is true,
                                // 1 when it is false.
                                selected = (byte) (optionOn ? 0 : 1);
                                break;
                            default:

                                switch(popKey()) {
                                    case -7:

                                        setGameState((byte) 3);

                                        return;
                                    case -6:
                                    case 8:
                                    case 53:

                                        playMusic(2);

                                        switch(selected) {
                                            case 0:

                                                optionOn = true;
                                                break;
                                            case 1:

                                                optionOn = false;
                                                break;
                                        }

                                        // humanSide is reset to 0 here, so state 5 will pick home
                                        // unit 0 as currentPlayer.
                                        humanSide = 0;

                                        setGameState((byte) 5);

                                        return;
                                    case 1:
                                    case 2:
                                    case 50:

                                        playMusic(1);

                                        if(--selected < 0) {

                                            selected = 1;
                                        }

                                        dirty = true;

                                        initLayout(false);

                                        break;
                                    case 5:
                                    case 6:
                                    case 56:

                                        playMusic(1);

                                        if(++selected > 1) {

                                            selected = 0;
                                        }

                                        dirty = true;

                                        initLayout(false);

                                        break;
                                }
                        }

                        if(b2) {

                            if(dirty) {

                                dirty = false;

                                drawBackground(g3);

                                int i;
                                int i2;

                                drawMenuItem(g3, getText(2, 3, 0), 2, 1, 9, 0, 4491331, 240, 14, 0, 14, true);

                                i = drawMenuItem(g3, "", 0, 1, 8, selected == 0 ? 2 : 1, selected == 0 ? 11158596 : 13097314, 240, 30, 0, 28, false);
                                drawGlyphString(g3, getText(2, 3, 1), 120, i + 28, 0, 1);

                                if(selected == 0) {

                                    layout[7] = 28;
                                }

                                i2 = drawMenuItem(g3, "", 0, 1, 8, selected == 1 ? 2 : 1, selected == 1 ? 11158596 : 13097314, 240, 30, 0, 58, false);
                                drawGlyphString(g3, getText(2, 3, 2), 120, i2 + 58, 0, 1);

                                if(selected == 1) {

                                    layout[7] = 58;
                                }

                                drawRowHighlight(g3, 5, 10);

                                drawWrappedText(g3, getText(2, 3, selected == 0 ? 3 : 4), 20, 192, 240, 2, 1, false);
                            }

                            drawSprite(g3, 24, 4, layout[7] + 15 - 8, 5);

                            advanceAnimation();

                            drawSprite(g3, 3, arrowAnim[4], arrowAnim[5], arrowAnim[0] == 0 ? 3 : 1);
                            drawSprite(g3, 3, arrowAnim[6], arrowAnim[7], arrowAnim[0] == 0 ? 2 : 0);
                        }
                        break;
                    case 5:
                        switch(menuState) {
                            // Loading runs one step per frame. Step 1 resets the bar, 2 swaps
                            // images and loads the world, 3 loads the a0 set and object 11, 4 the
                            // home team, 5 the away team and 6 the goalkeepers. The default step
                            // finishes and leaves. The progress bar below is redrawn after each
                            // step.
                            case 1:

                                dirty = true;

                                resetBar();

                                break;
                            case 2:

                                // The menu images are freed and System.gc() runs before any match
                                // image or the world is loaded, so both sets are never held
                                // together.
                                unloadImage(32);
                                unloadImage(31);
                                unloadImage(2);
                                unloadImage(21);
                                unloadImage(22);
                                unloadImage(20);

                                loadImage(19);
                                loadImage(25);

                                System.gc();

                                if(animPhase < 2) {

                                    int i;

                                    unloadImage(40);
                                    // bonusA indexes Define.indexBytes, so it must be a valid
                                    // index there; the random pick in state 21/22 gives 0-7. The
                                    // same image index is handed to cWorld. With animPhase 2, the
                                    // fixed 40 and 50 are used instead.
                                    loadImage(i = 40 + Define.indexBytes[bonusA]);

                                    if(bonusB > 0) {

                                        loadImage(50 + bonusB);
                                    }

                                    world = new cWorld(i, 50 + bonusB);

                                    System.gc();
                                } else {

                                    world = new cWorld(40, 50);
                                }

                                String path = "/res/w.bin";
                                // The resource is looked up through the String class, so the
                                // leading slash makes the path absolute within the application's
                                // resources.
                                InputStream is = path.getClass().getResourceAsStream(path);
                                world.load(is);
                                is.close();

                                break;
                            case 3:

                                // There are three animation sets, one per resource file a0, a1 and
                                // a2. Slot 0 is filled here, and slots 1 and 2 in cases 4 and 6.
                                animSizes = new byte[3][];
                                animBytes = new byte[3][][][];
                                animShorts = new short[3][][][];

                                animSizes[0] = new byte[3];
                                animBytes[0] = new byte[3][2][2];
                                animShorts[0] = new short[3][2][2];

                                loadLevelData("/res/a0.bin", 0, 3);

                                loadImage(11);

                                player = new cObject((byte) 0, world.spotX[1], world.spotY[1], (byte) 11);

                                player.spawnAt(player.pos, new Point2D());

                                player.setAction((byte) 0);

                                dirty = true;

                                break;
                            case 4:

                                // The array sizes must match the entry count passed to
                                // loadLevelData: 3 for a0, 58 for a1 and 6 for a2.
                                animSizes[1] = new byte[58];
                                animBytes[1] = new byte[58][3][2];
                                animShorts[1] = new short[58][3][2];

                                loadLevelData("/res/a1.bin", 1, 58);

                                loadSpritePalette(12, homeTeam);

                                lastSpriteA = 12;

                                activeObjects = new cObject[10];

                                // Column 5 of teamTable must hold at least ten entries, each
                                // ending in '%' and containing a ';'. The part before ';' is the
                                // name. A missing separator makes substring throw, and the catch
                                // at the end of paint ends the frame.
                                String s = new String(Texts.teamTable[homeTeam][5]);

                                for(int i = 0; i < 10; i++) {

                                    // The first argument is 0 for this team and 1 for the away
                                    // team. The second argument is 0 for the starting spot and 1
                                    // for the first waypoint; state 6 uses 2 and 3.
                                    Point2D point2D = world.formationPoint(0, 0, i);

                                    activeObjects[i] = new cObject((byte) 1, point2D.posX, point2D.posY, (byte) 12);

                                    String name = new String(s.substring(0, s.indexOf("%")));

                                    s = s.substring(s.indexOf("%") + 1, s.length());

                                    activeObjects[i].setup((byte) i, (byte) 0, (byte) 1, name.substring(0, name.indexOf(";")), FloatInt.TWO, homeShotType);
                                    activeObjects[i].waypoint = world.formationPoint(0, 1, i);
                                }

                                // currentPlayer follows humanSide: home unit 0 when humanSide is
                                // 0, away unit 0 when it is 1 (set in case 5).
                                if(humanSide == 0) {

                                    currentPlayer = activeObjects[0];
                                }

                                dirty = true;

                                break;
                            case 5:

                                loadSpritePalette(13, rivalTeam);

                                lastSpriteB = 13;

                                awayShotType = (byte) Integer.parseInt(Texts.teamTable[rivalTeam][4]);

                                awayPlayers = new cObject[10];

                                String names = new String(Texts.teamTable[rivalTeam][5]);

                                for(int i = 0; i < 10; i++) {

                                    Point2D point2D = world.formationPoint(1, 0, i);

                                    awayPlayers[i] = new cObject((byte) 1, point2D.posX, point2D.posY, (byte) 13);

                                    String name = new String(names.substring(0, names.indexOf("%")));

                                    names = names.substring(names.indexOf("%") + 1, names.length());

                                    awayPlayers[i].setup((byte) i, (byte) 1, (byte) 1, name.substring(0, name.indexOf(";")), FloatInt.TWO, awayShotType);
                                    awayPlayers[i].waypoint = world.formationPoint(1, 1, i);
                                }

                                if(humanSide == 1) {

                                    currentPlayer = awayPlayers[0];
                                }

                                dirty = true;

                                break;
                            case 6:

                                loadImage(16);
                                loadImage(17);

                                animSizes[2] = new byte[6];
                                animBytes[2] = new byte[6][3][2];
                                animShorts[2] = new short[6][3][2];

                                loadLevelData("/res/a2.bin", 2, 6);

                                goalkeepers = new cObject[2];

                                loadImage(14);

                                String s5 = new String(Texts.teamTable[homeTeam][6]);

                                // The goalkeepers start 60 across and 30 along from their goal:
                                // home at (-60, +30) and away at (+60, -30). Those are the same
                                // offsets used for the second unit in state 10.
                                goalkeepers[0] = new cObject((byte) 2, world.homeGoal.posX - 60, world.homeGoal.posY + 30, (byte) 14);
                                // Column 6 of teamTable has the form name;value. The value after
                                // ';' is parsed by FloatInt, and a missing ';' throws.
                                goalkeepers[0].setupMoving((byte) -1, (byte) 0, (byte) 1, s5.substring(0, s5.indexOf(";")), new FloatInt(s5.substring(s5.indexOf(";") + 1, s5.length())));
                                goalkeepers[0].waypoint = new Point2D(goalkeepers[0].pos);

                                leftGoalie = goalkeepers[0];

                                loadImage(15);

                                String s6 = new String(Texts.teamTable[rivalTeam][6]);

                                goalkeepers[1] = new cObject((byte) 2, world.awayGoal.posX + 60, world.awayGoal.posY - 30, (byte) 15);
                                goalkeepers[1].setupMoving((byte) -1, (byte) 1, (byte) 1, s6.substring(0, s6.indexOf(";")), new FloatInt(s6.substring(s6.indexOf(";") + 1, s6.length())));
                                goalkeepers[1].waypoint = new Point2D(goalkeepers[1].pos);

                                rightGoalie = goalkeepers[1];

                                dirty = true;

                                break;
                            default:

                                activeCount = 0;
                                kickTable = new short[20][3];

                                boundaries = new short[2][3];

                                // Both rows start with 10000 in column 0 and -1 in the others.
                                // State 8 writes 10000 back into column 0 every time resetTimer
                                // passes 500.
                                boundaries[0][0] = 10000;
                                boundaries[0][1] = -1;
                                boundaries[0][2] = -1;
                                boundaries[1][0] = 10000;
                                boundaries[1][1] = -1;
                                boundaries[1][2] = -1;

                                unitsUpdated = false;

                                objects = new cObject[2];

                                objects[0] = activeObjects[0];
                                objects[0].marked = true;
                                objects[1] = awayPlayers[0];
                                objects[1].marked = true;

                                position = new Point2D();

                                setCamera(currentPlayer.pos.posX, currentPlayer.pos.posY);

                                cursor = new Point2D();
                                aim = new Point2D();

                                difficulty = 0;
                                iconIndex = 0;
                                awayTeam = 0;
                                matchIndex = 0;
                                // halfTurns is the minute that ends the first half: maxTurns
                                // halved and rounded down. Example: maxTurns 6 gives 3.
                                halfTurns = (byte) (maxTurns >> 1);

                                score = new byte[2];

                                score[0] = 0;
                                score[1] = 0;

                                cursorX = 0;

                                // animPhase 0 and 1 go to the kickoff in state 6. animPhase 2 goes
                                // straight to the shootout in state 17, with its counters zeroed.
                                switch(animPhase) {
                                    case 0:
                                    case 1:

                                        setGameState((byte) 6);

                                        break;
                                    case 2:

                                        loadState = 0;
                                        penaltyRound = 0;

                                        setGameState((byte) 17);

                                        break;
                                }
                        }

                        if(b2 && dirty) {

                            int i;

                            dirty = false;

                            drawProgressBar(g3, 6, true, getText(4, 2, -1));

                            if(homeTeam != -1 && rivalTeam != -1) {

                                i = drawMenuItem(g3, getText(6, homeTeam, -1), 0, 1, 8, 1, 13097314, 240, 30, 0, 30, false);

                                drawGlyphString(g3, getText(0, 12, -1), 120, i + 60, 2, 1);

                                drawMenuItem(g3, getText(6, rivalTeam, -1), 0, 1, 8, 1, 13097314, 240, 30, 0, 90, false);
                            }
                        }
                        break;
                    case 6:
                        if(position.distanceTo(world.centerSpot.posX, world.centerSpot.posY) < 30) {

                            setCamera(world.centerSpot.posX, world.centerSpot.posY);

                            if(menuState == 1) {

                                for(int i = 0; i < 10; i++) {

                                    activeObjects[i].waypoint = world.formationPoint(0, 2, i);
                                    awayPlayers[i].waypoint = world.formationPoint(1, 3, i);
                                }
                            }

                            // i stays 1 only if every unit on both teams has distance 0, that is,
                            // has reached its waypoint. The kickoff then starts without a key
                            // press.
                            int i = 1;

                            for(int j = 0; j < 10; j++) {

                                if(activeObjects[j].distance > 0) {

                                    i = 0;
                                }

                                if(awayPlayers[j].distance > 0) {

                                    i = 0;
                                }
                            }

                            int i2 = popKey();

                            if(i != 0 || i2 == 8 || i2 == 53 || i2 == -6) {

                                cursorX = 0;

                                playMusic(3);

                                setGameState((byte) 9);

                                return;
                            }
                        } else {

                            // menuState is zeroed on every frame the camera is still 30 or more
                            // from the centre spot. The first frame inside that range therefore
                            // sees menuState == 1 and sets the kickoff waypoints exactly once.
                            menuState = 0;

                            setCamera(currentPlayer.pos.posX, currentPlayer.pos.posY);

                            int i;

                            if((i = popKey()) == 8 || i == 53 || i == -6) {

                                cursorX = 0;

                                playMusic(3);

                                setGameState((byte) 9);

                                return;
                            }
                        }

                        player.waitTimer = 20;

                        elapsedA = 0;
                        elapsedB = 0;

                        unitsUpdated = false;

                        for(int i = 0; i < 10; i++) {

                            activeObjects[i].tick(-1);

                            awayPlayers[i].tick(-1);
                        }
                        renderWorld(g3);
                        player.draw(g3);
                        drawSprites(g3);
                        break;
                    case 8:
                        // Only a tick result of 0 runs the clock. The other results check
                        // positions and may switch to a restart state.
                        switch(heroState = player.tick(-1)) {
                            case 0:
                                // A non-zero cursorY, set outside this method, switches to state
                                // 10 when it is 1 and to state 11 otherwise, and is then cleared.
                                if(cursorY != 0) {

                                    if(cursorY == 1) {

                                        setGameState((byte) 10);
                                    } else {

                                        setGameState((byte) 11);
                                    }

                                    cursorY = 0;

                                    return;
                                } else {

                                    cursor.copyFrom(player.pos);

                                    // Match clock. elapsed collects animSpeed until it passes
                                    // 1000. Then matchIndex, the seconds shown, steps. After 59 it
                                    // wraps to 0 and awayTeam, the minutes shown, steps. When
                                    // awayTeam reaches halfTurns, the half ends in state 16.
                                    // Example: maxTurns 6 gives halfTurns 3, so the first half
                                    // ends as awayTeam turns 3.
                                    if((elapsed += animSpeed) > 1000) {

                                        elapsed = 0;

                                        if(++matchIndex <= 59) {

                                            break;
                                        } else {

                                            if(++awayTeam < halfTurns) {

                                                matchIndex = 0;

                                                break;
                                            } else {

                                                setGameState((byte) 16);

                                                return;
                                            }
                                        }
                                    }
                                }
                                break;
                            case 1:

                                aim.copyFrom(player.pos);

                                int dx;

                                // Past ±447600 along the length, the sign and cursorX choose state
                                // 14 or 13. cursorX 0 gets 14 at the positive end and 13 at the
                                // negative end; cursorX 1 gets the reverse. Past ±252160 across
                                // the width, the state is 12.
                                if((dx = world.lengthOffset(aim)) > 447600) {

                                    if(cursorX == 0) {

                                        setGameState((byte) 14);

                                        return;
                                    } else {

                                        setGameState((byte) 13);

                                        return;
                                    }
                                } else if(dx < -447600) {

                                    if(cursorX == 1) {

                                        setGameState((byte) 14);

                                        return;
                                    } else {

                                        setGameState((byte) 13);

                                        return;
                                    }
                                } else if((dx = world.widthOffset(aim)) < -252160 || dx > 252160) {

                                    setGameState((byte) 12);

                                    return;
                                }
                                break;
                            case 2:
                            case 5:

                                aim.copyFrom(player.pos);

                                setGameState((byte) 12);

                                break;
                            case 3:

                                // Cases 3, 4, 6 and 7 switch state only when player.action is not
                                // 2. With action 2, cursor keeps tracking player. None of these
                                // cases falls through, because every path breaks.
                                if(player.action != 2) {

                                    aim.copyFrom(player.pos);

                                    if(cursorX == 0) {

                                        setGameState((byte) 14);

                                        break;
                                    } else {

                                        setGameState((byte) 13);

                                        break;
                                    }
                                } else {

                                    cursor.copyFrom(player.pos);

                                    break;
                                }
                            case 4:

                                if(player.action != 2) {

                                    aim.copyFrom(player.pos);

                                    if(cursorX == 1) {

                                        setGameState((byte) 14);

                                        break;
                                    } else {

                                        setGameState((byte) 13);

                                        break;
                                    }
                                } else {

                                    cursor.copyFrom(player.pos);

                                    break;
                                }
                            case 6:

                                if(player.action != 2) {

                                    aim.copyFrom(player.pos);

                                    setGameState((byte) 15);

                                    break;
                                } else {

                                    cursor.copyFrom(player.pos);

                                    break;
                                }
                            case 7:

                                if(player.action != 2) {

                                    aim.copyFrom(player.pos);

                                    setGameState((byte) 15);

                                    break;
                                } else {

                                    cursor.copyFrom(player.pos);

                                    break;
                                }
                            default:
                                break;
                        }

                        // The camera follows cursor while player.action is 0 and follows goal
                        // otherwise, so goal must be non-null whenever the action is not 0.
                        if(player.action == 0) {

                            setCamera(cursor.posX, cursor.posY);
                        } else {

                            setCamera(goal.pos.posX, goal.pos.posY);
                        }

                        // resetTimer adds animSpeed every frame. Past 500 it puts 10000 back into
                        // column 0 of both boundaries rows and clears unitsUpdated.
                        if((resetTimer += animSpeed) > 500) {

                            resetTimer = 0;

                            boundaries[0][0] = 10000;
                            boundaries[1][0] = 10000;

                            unitsUpdated = false;
                        }

                        // A goalkeeper is ticked only while ballOffset is past ±223800 on its
                        // side, or while it is in action 4. On the first frame across, when
                        // lastBallOffset is still inside, it goes back to its waypoint and
                        // setupMoving runs with a null name and value.
                        if(world.ballOffset < -223800 || leftGoalie.action == 4) {

                            if(world.lastBallOffset > -223800) {

                                leftGoalie.pos.copyFrom(leftGoalie.waypoint);

                                leftGoalie.setupMoving(leftGoalie.id, leftGoalie.team, leftGoalie.ball, null, null);
                            }

                            leftGoalie.tick(lastKey);
                        }

                        if(world.ballOffset > 223800 || rightGoalie.action == 4) {

                            if(world.lastBallOffset < 223800) {

                                rightGoalie.pos.copyFrom(rightGoalie.waypoint);

                                rightGoalie.setupMoving(rightGoalie.id, rightGoalie.team, rightGoalie.ball, null, null);
                            }

                            rightGoalie.tick(lastKey);
                        }

                        for(int i = 0; i < 10; i++) {

                            activeObjects[i].tick(lastKey);
                            awayPlayers[i].tick(lastKey);
                        }

                        unitsUpdated = true;

                        renderWorld(g3);

                        // Above altitude 15, player is drawn after the other sprites so it appears
                        // over them. Otherwise it is drawn first.
                        if(player.altitude > 15) {

                            drawSprites(g3);
                            player.draw(g3);
                        } else {

                            player.draw(g3);
                            drawSprites(g3);
                        }

                        String minutes;

                        // Minutes and seconds are padded to two digits: 3 and 7 show as "03 : 07".
                        if(awayTeam < 10) {

                            minutes = "0" + ("" + awayTeam);
                        } else {

                            minutes = "" + awayTeam;
                        }

                        String seconds;

                        if(matchIndex < 10) {

                            seconds = "0" + ("" + matchIndex);
                        } else {

                            seconds = "" + matchIndex;
                        }

                        drawGlyphString(g3, minutes + " : " + seconds, 180, 2, 2, -1);

                        // scoreText is built only when null, and is cached together with its
                        // width. State 9 sets it to null before play resumes, so a changed score
                        // is rebuilt.
                        if(scoreText == null) {

                            scoreWidth = (byte) measureMetric(scoreText = score[0] + "-" + score[1], 5);
                        }

                        drawSprite(g3, 19, 2, 2, homeTeam);
                        // The rival flag is placed after the score text, at 16 + scoreWidth + 18
                        // from the left.
                        drawSprite(g3, 19, 16 + scoreWidth + 18, 2, rivalTeam);

                        drawGlyphString(g3, scoreText, 26, 4, 2, -1);

                        // difficulty is zeroed whenever player has no owner, so the bottom-right
                        // message shows only while player.owner is set and difficulty is above 0.
                        if(player.owner == null) {

                            difficulty = 0;
                        }

                        if(difficulty > 0) {

                            drawGlyphString(g3, message, 238 - measureMetric(message, 5), 313, 2, -1);
                        }

                        // Eight bars, 4 pixels wide, at x + 0, 5, ..., 35. They shade from yellow
                        // to red and grow in pairs from 5 to 11 pixels tall. Bar n (1-8) shows
                        // once iconIndex exceeds 4 * (n - 1). Example: iconIndex 10 shows three
                        // bars.
                        int x = offsetX + 240 - 45;
                        int y = offsetY + 320 - 10;

                        g3.setColor(0xffff00);

                        if(iconIndex > 0) {

                            g3.fillRect(x, y, 4, 5);
                        }

                        g3.setColor(0xffdf00);

                        if(iconIndex > 4) {

                            g3.fillRect(x + 5, y, 4, 5);
                        }

                        g3.setColor(0xffbf00);

                        if(iconIndex > 8) {

                            g3.fillRect(x + 10, y - 2, 4, 7);
                        }

                        g3.setColor(0xff9f00);

                        if(iconIndex > 12) {

                            g3.fillRect(x + 15, y - 2, 4, 7);
                        }

                        g3.setColor(0xff7f00);

                        if(iconIndex > 16) {

                            g3.fillRect(x + 20, y - 4, 4, 9);
                        }

                        g3.setColor(0xff5f00);

                        if(iconIndex > 20) {

                            g3.fillRect(x + 25, y - 4, 4, 9);
                        }

                        g3.setColor(0xff3f00);

                        if(iconIndex > 24) {

                            g3.fillRect(x + 30, y - 6, 4, 11);
                        }

                        g3.setColor(0xff0f00);

                        if(iconIndex > 28) {

                            g3.fillRect(x + 35, y - 6, 4, 11);
                        }

                        // -6 leaves for screen 13, and the bottom HUD is skipped for this frame.
                        if(lastKey == -6) {

                            setScreen((byte) 13);

                            clearKeys();

                            return;
                        } else {

                            drawHudBottom(g3);
                        }
                        break;
                    case 9:
                        if(menuState == 1) {

                            // On entry, whatever goal holds is released. Its target is cleared and
                            // its action reduced modulo 8, or set to 1 when goal.kind is 2. player
                            // is set free with waitTimer 20. States 10 to 15 begin with the same
                            // release.
                            clearKeys();

                            if(goal != null && goal.target != null) {

                                goal.target = null;

                                if(goal.kind != 2) {

                                    goal.direction = -1;

                                    goal.setAction((byte) (goal.action % 8));
                                } else {

                                    goal.setAction((byte) 1);
                                }

                                goal.busy = false;

                                goal = null;

                                player.setAction((byte) 0);
                                player.waitTimer = 20;
                                player.owner = null;

                                // -10000 matches none of the key tests in this method, so a stale
                                // lastKey is not acted on.
                                lastKey = -10000;
                            }

                            player.pos.copyFrom(world.centerSpot);

                            player.spawnAt(player.pos, new Point2D());

                            player.setAction((byte) 0);
                            player.waitTimer = 0;

                            initUnitTexts(cursorX);

                            frame = 0;

                            setCamera(player.pos.posX, player.pos.posY);

                            player.waitTimer = 20;

                            elapsedA = 0;
                            elapsedB = 0;

                            unitsUpdated = false;

                            byte dir;

                            for(int i = 0; i < 10; i++) {

                                activeObjects[i].tick(-1);

                                // directionTo gives -1 when the two points coincide. 0 is used in
                                // that case, so setAction still gets a direction from 0 up.
                                if((dir = Point2D.directionTo(activeObjects[i].pos.posX, activeObjects[i].pos.posY, player.pos.posX, player.pos.posY)) == -1) {

                                    dir = 0;
                                }

                                activeObjects[i].direction = -1;

                                activeObjects[i].setAction((byte) (dir + 0));

                                awayPlayers[i].tick(-1);

                                if((dir = Point2D.directionTo(awayPlayers[i].pos.posX, awayPlayers[i].pos.posY, player.pos.posX, player.pos.posY)) == -1) {

                                    dir = 0;
                                }

                                awayPlayers[i].direction = -1;

                                awayPlayers[i].setAction((byte) (dir + 0));
                            }

                            // At each kickoff, unit 0 of the human side becomes currentPlayer
                            // again, with ball set to 0.
                            if(humanSide == 0) {

                                currentPlayer = activeObjects[0];
                            } else {

                                currentPlayer = awayPlayers[0];
                            }

                            currentPlayer.ball = 0;
                        } else {

                            int i;

                            // Play resumes in state 8 only on -6, 8 or 53. scoreText is nulled
                            // first so the scoreboard shows the current score.
                            if((i = popKey()) == 8 || i == -6 || i == 53) {

                                clearKeys();

                                lastKey = -10000;
                                player.waitTimer = 0;

                                unitsUpdated = false;

                                scoreText = null;

                                setGameState((byte) 8);

                                return;
                            }
                        }

                        // The message box is drawn only on the first frame, and only when its text
                        // differs from shownMessage.
                        if(menuState == 1 && !getText(0, 0, -1).equals(shownMessage)) {

                            renderWorld(g3);

                            player.draw(g3);

                            drawSprites(g3);

                            drawMenuItem(g3, getText(0, 0, -1), 0, 1, 8, 0,  4491331, 240, 30, 0, 0, false);
                        }
                        break;
                    case 10:
                        switch(menuState) {
                            case 1:

                                dirty = true;

                                cursorY = 0;

                                if(goal != null && goal.target != null) {

                                    goal.target = null;

                                    goal.direction = -1;
                                    goal.setAction((byte) (goal.action % 8));

                                    goal.busy = false;

                                    goal = null;

                                    player.setAction((byte) 0);
                                    player.waitTimer = 20;
                                    player.owner = null;
                                }

                                setCamera(aim.posX, aim.posY);

                                // The restart waits while player is owned and on screen, or while
                                // lastKey is not -6, 8 or 53. menuState goes back to 0, so this
                                // branch runs again next frame, with cooldown 500 on every unit.
                                // Setup runs only on one of those keys while player is free or off
                                // screen.
                                if((player.owner != null && isOnScreen(player.pos)) || (lastKey != 8 && lastKey != -6 && lastKey != 53)) {

                                    clearKeys();

                                    menuState = 0;

                                    player.tick(-1);

                                    player.waitTimer = 20;

                                    for(int i = 0; i < 10; i++) {

                                        activeObjects[i].cooldown = 500;

                                        activeObjects[i].tick(-1);

                                        awayPlayers[i].cooldown = 500;

                                        awayPlayers[i].tick(-1);
                                    }

                                    break;
                                }

                                lastKey = -10000;

                                menuState = 1;

                                setCamera(aim.posX, aim.posY);

                                player.waitTimer = 100;

                                cObject unit1 = null;
                                cObject unit2 = null;

                                // cursorX picks the restarting team. Its unit nearest to aim
                                // (within 1000) moves onto aim. The nearest opponent goes to (+60,
                                // -30) from aim for cursorX 0, or (-60, +30) for cursorX 1. player
                                // also moves to aim. findNearestUnit must return a unit, or
                                // unit1.pos throws.
                                switch(cursorX) {
                                    case 0:

                                        resetUnitPositions((byte) -1, (byte) -1, true);

                                        unit1 = findNearestUnit((byte) -1, (byte) 0, aim, 1000);
                                        unit1.pos.copyFrom(aim);
                                        unit1.setup(unit1.id, (byte) 0, (byte) 1, "", null, homeShotType);
                                        unit1.waypoint = player.pos;
                                        unit1.setAction((byte) 53);

                                        unit2 = findNearestUnit((byte)-1, (byte) 1, aim, 1000);
                                        unit2.pos.setPosition(aim.posX + 60, aim.posY - 30);
                                        unit2.setup(unit2.id, (byte) 1, (byte) 1, "", null, awayShotType);

                                        player.pos.copyFrom(aim);
                                        player.spawnAt(player.pos, new Point2D());
                                        player.setAction((byte) 0);

                                        player.waitTimer = 0;

                                        // Only when the restarting side is the human one does aim
                                        // move: (+40, -20) for side 0 and (-40, +20) for side 1.
                                        // The blinking marker in the drawing below is shown in
                                        // exactly that case.
                                        if(humanSide == 0) {

                                            aim.posX += 40;
                                            aim.posY -= 20;
                                        }
                                        break;
                                    case 1:

                                        resetUnitPositions((byte) -1, (byte) -1, true);

                                        unit1 = findNearestUnit((byte) -1, (byte) 1, aim, 1000);
                                        unit1.pos.copyFrom(aim);
                                        unit1.setup(unit1.id, (byte) 1, (byte) 1, "", null, awayShotType);
                                        unit1.waypoint = player.pos;
                                        unit1.setAction((byte) 52);

                                        unit2 = findNearestUnit((byte)-1, (byte) 0, aim, 1000);
                                        unit2.pos.setPosition(aim.posX - 60, aim.posY + 30);
                                        unit2.setup(unit2.id, (byte) 0, (byte) 1, "", null, homeShotType);

                                        player.pos.copyFrom(aim);
                                        player.spawnAt(player.pos, new Point2D());
                                        player.setAction((byte) 0);

                                        player.waitTimer = 0;

                                        if(humanSide == 1) {

                                            aim.posX -= 40;
                                            aim.posY += 20;
                                        }

                                        break;
                                }

                                // Every other unit is reset, while unit1 and unit2 keep their new
                                // places.
                                resetUnitPositionsExcept(unit1.team, unit1.id, unit2.team, unit2.id, true);

                                break;
                            case 2:

                                dirty = true;

                                menuState = 1;

                                player.tick(-1);

                                for(int i = 0; i < 10; i++) {

                                    activeObjects[i].cooldown = 500;

                                    activeObjects[i].tick(lastKey);

                                    awayPlayers[i].cooldown = 500;

                                    awayPlayers[i].tick(lastKey);
                                }

                                // Case 2 repeats while goal is non-null. Once it is null,
                                // menuState is pushed to 2 so the next frame reaches the default
                                // branch, and the camera moves to objects[cursorX].
                                if(goal == null) {

                                    menuState = 2;

                                    aim.copyFrom(objects[cursorX].pos);

                                    setCamera(aim.posX, aim.posY);

                                    dirty = false;
                                } else {

                                    setCamera(aim.posX, aim.posY);
                                }
                                break;
                            default:

                                dirty = true;

                                setCamera(aim.posX, aim.posY);

                                byte b3 = player.tick(-1);

                                for(int i = 0; i < 10; i++) {

                                    activeObjects[i].tick(lastKey);

                                    awayPlayers[i].tick(lastKey);
                                }

                                // Play returns to state 8 once player.tick gives 0. shownMessage
                                // is cleared so the next message box is drawn.
                                if(b3 == 0) {

                                    shownMessage = "";

                                    setGameState((byte) 8);
                                }
                                break;
                        }
                        if(b2 && dirty) {

                            dirty = false;

                            switch(menuState) {
                                case 0:

                                    if(player.owner == null || !isOnScreen(player.pos)) {

                                        if(!getText(0, 4, -1).equals(shownMessage)) {

                                            renderWorld(g3);
                                            player.draw(g3);
                                            drawSprites(g3);

                                            playMusic(3);

                                            drawMenuItem(g3, getText(0, 4, -1), 0, 1, 8, 0,  4491331, 240, 30, 0, 0, false);
                                        }
                                    } else {

                                        renderWorld(g3);
                                        player.draw(g3);

                                        drawSprites(g3);
                                    }
                                    break;
                                case 1:

                                    renderWorld(g3);

                                    // The marker at aim is drawn only for the human side. frame 0
                                    // and 1 swap the colours of its outer and inner ellipses,
                                    // which makes it blink.
                                    if(cursorX == humanSide) {

                                        // toScreen takes world coordinates plus the screen offset.
                                        // The clip limits drawing to the 20 by 10 ellipse.
                                        Point2D point2D = toScreen(aim.posX + offsetX, aim.posY + offsetY);

                                        g3.setClip(point2D.posX - 10, point2D.posY - 5, 20, 10);

                                        if(frame == 1) {

                                            g3.setColor(0);
                                        } else {

                                            g3.setColor(0xffffff);
                                        }

                                        g3.fillArc(point2D.posX - 10, point2D.posY - 5, 20, 10, 0, 360);

                                        if(frame == 0) {

                                            g3.setColor(0);
                                        } else {

                                            g3.setColor(0xffffff);
                                        }

                                        g3.fillArc(point2D.posX - 4, point2D.posY - 2, 8, 4, 0, 360);
                                    }

                                    player.draw(g3);

                                    drawSprites(g3);

                                    break;
                                default:

                                    renderWorld(g3);
                                    player.draw(g3);
                                    drawSprites(g3);
                                    break;
                            }
                        }
                        break;
                    case 11:
                        // State 11 hands the whole frame to runMatchFrame and returns to play when
                        // it gives 1.
                        if(runMatchFrame(g3, b2) == 1) {

                            setGameState((byte) 8);
                        }
                        break;
                    case 12:
                        setCamera(aim.posX, aim.posY);

                        switch(menuState) {
                            case 1:

                                dirty = true;

                                if(goal != null && goal.target != null) {

                                    goal.target = null;

                                    goal.direction = -1;
                                    goal.setAction((byte) (goal.action % 8));

                                    goal.busy = false;

                                    goal = null;

                                    player.setAction((byte) 0);
                                    player.waitTimer = 20;
                                    player.owner = null;

                                    lastKey = -10000;
                                }

                                if((player.owner != null && isOnScreen(player.pos)) || (lastKey != 8 && lastKey != -6 && lastKey != 53)) {

                                    clearKeys();

                                    menuState = 0;

                                    player.tick(-1);

                                    player.waitTimer = 20;

                                    for(int i = 0; i < 10; i++) {
                                        activeObjects[i].cooldown = 500;
                                        activeObjects[i].tick(-1);
                                        awayPlayers[i].cooldown = 500;
                                        awayPlayers[i].tick(-1);
                                    }

                                    break;
                                }

                                lastKey = -10000;

                                menuState = 1;

                                player.pos.copyFrom(aim);

                                player.spawnAt(player.pos, new Point2D());
                                player.setAction((byte) 0);

                                player.waitTimer = 0;

                                cObject unit1 = null;

                                // Unit 9 of the team other than cursorX is moved onto aim and
                                // given player's position as its waypoint. Every other unit on
                                // that team is reset.
                                switch((cursorX + 1) % 2) {
                                    case 0:

                                        unit1 = activeObjects[9];
                                        unit1.pos.copyFrom(aim);
                                        unit1.setup((byte) 9, (byte) 0, (byte) 1, "", null, homeShotType);
                                        unit1.waypoint = player.pos;
                                        resetUnitPositions((byte) 0, (byte) 9, true);
                                        break;
                                    case 1:

                                        unit1 = awayPlayers[9];
                                        unit1.pos.copyFrom(aim);
                                        unit1.setup((byte) 9, (byte) 1, (byte) 1, "", null, awayShotType);
                                        unit1.waypoint = player.pos;
                                        resetUnitPositions((byte) 1, (byte) 9, true);
                                        break;
                                }

                                switch(cursorX) {
                                    case 0:

                                        // Action 48 or 49 depends on which side of the width
                                        // centre aim lies.
                                        activeObjects[9].setAction((byte) (world.widthOffset(aim) < 0 ? 48 : 49));
                                        break;
                                    case 1:

                                        awayPlayers[9].setAction((byte) (world.widthOffset(aim) < 0 ? 48 : 49));
                                        break;
                                }

                                break;
                            case 2:

                                dirty = true;

                                menuState = 1;

                                player.tick(-1);

                                for(int i = 0; i < 10; i++) {

                                    activeObjects[i].cooldown = 500;
                                    activeObjects[i].tick(lastKey);
                                    awayPlayers[i].cooldown = 500;
                                    awayPlayers[i].tick(lastKey);
                                }

                                if(goal == null) {

                                    menuState = 2;
                                }
                                break;
                            default:

                                dirty = true;

                                byte b3 = player.tick(-1);

                                for(int i = 0; i < 10; i++) {

                                    activeObjects[i].tick(lastKey);
                                    awayPlayers[i].tick(lastKey);
                                }

                                if(b3 == 0) {

                                    shownMessage = "";

                                    setGameState((byte) 8);
                                }
                                break;
                        }
                        if(b2 && dirty) {

                            dirty = false;

                            switch(menuState) {
                                case 0:

                                    if(player.owner == null || !isOnScreen(player.pos)) {

                                        if(!getText(0, 1, -1).equals(shownMessage)) {

                                            renderWorld(g3);
                                            player.draw(g3);
                                            drawSprites(g3);

                                            playMusic(3);

                                            drawMenuItem(g3, getText(0, 1, -1), 0, 1, 8, 0, 4491331, 240, 30, 0, 0, false);
                                        }
                                    } else {

                                        renderWorld(g3);
                                        player.draw(g3);

                                        drawSprites(g3);
                                    }
                                    break;
                                case 1:

                                    renderWorld(g3);

                                    cObject unit1 = null;

                                    switch(cursorX) {
                                        case 0:

                                            unit1 = activeObjects[9];
                                            break;
                                        case 1:

                                            unit1 = awayPlayers[9];
                                            break;
                                    }

                                    // In this frame player is drawn 30 above the restarting unit,
                                    // not at its own position.
                                    drawFrame(g3, player.spriteId, unit1.pos.posX, unit1.pos.posY - 30, player.frameOffset, player.frameOffsetAlt);

                                    drawSprites(g3);

                                    break;
                                default:

                                    renderWorld(g3);
                                    player.draw(g3);
                                    drawSprites(g3);
                                    break;
                            }
                        }
                        break;
                    case 13:
                        switch(menuState) {
                            case 1:

                                dirty = true;

                                if(goal != null && goal.target != null) {

                                    goal.target = null;

                                    goal.direction = -1;
                                    goal.setAction((byte) (goal.action % 8));

                                    goal.busy = false;

                                    goal = null;

                                    player.setAction((byte) 0);
                                    player.waitTimer = 20;
                                    player.owner = null;

                                    lastKey = -10000;
                                }

                                setCamera(aim.posX, aim.posY);

                                if((player.owner != null && isOnScreen(player.pos)) || (lastKey != 8 && lastKey != -6 && lastKey != 53)) {

                                    clearKeys();

                                    menuState = 0;

                                    player.tick(-1);

                                    player.waitTimer = 20;

                                    for(int i = 0; i < 10; i++) {
                                        activeObjects[i].cooldown = 500;
                                        activeObjects[i].tick(-1);
                                        awayPlayers[i].cooldown = 500;
                                        awayPlayers[i].tick(-1);
                                    }

                                    break;
                                }

                                lastKey = -10000;

                                menuState = 1;

                                int dist;
                                int offset;

                                // Past 447600 along the length, the restart point is spot 9
                                // (positive widthOffset, action 50) or spot 8 (action 51).
                                // Otherwise it is spot 5 (50) or spot 4 (51). aim is then nudged
                                // (+14, +7) for 50 and (-14, -7) for 51.
                                if((dist = world.lengthOffset(aim)) >= 447600) {

                                    if(world.widthOffset(aim) > 0) {

                                        offset = 50;

                                        aim.setPosition(world.spotX[9], world.spotY[9]);
                                        aim.posX += 14;
                                        aim.posY += 7;
                                    } else {

                                        offset = 51;

                                        aim.setPosition(world.spotX[8], world.spotY[8]);
                                        aim.posX -= 14;
                                        aim.posY -= 7;
                                    }
                                } else {
                                    if(world.widthOffset(aim) > 0) {

                                        offset = 50;

                                        aim.setPosition(world.spotX[5], world.spotY[5]);
                                        aim.posX += 14;
                                        aim.posY += 7;
                                    } else {

                                        offset = 51;

                                        aim.setPosition(world.spotX[4], world.spotY[4]);
                                        aim.posX -= 14;
                                        aim.posY -= 7;
                                    }
                                }

                                player.pos.copyFrom(aim);

                                player.spawnAt(player.pos, new Point2D());
                                player.setAction((byte) 0);

                                player.waitTimer = 0;

                                setCamera(aim.posX, aim.posY);

                                cObject unit1 = null;

                                switch((cursorX + 1) % 2) {
                                    case 0:

                                        unit1 = activeObjects[9];
                                        unit1.pos.copyFrom(aim);
                                        unit1.setup((byte) 9, (byte) 0, (byte) 1, "", null, homeShotType);
                                        unit1.waypoint = player.pos;
                                        resetUnitPositions((byte) 0, (byte) 9, true);
                                        break;
                                    case 1:
                                        unit1 = awayPlayers[9];
                                        unit1.pos.copyFrom(aim);
                                        unit1.setup((byte) 9, (byte) 1, (byte) 1, "", null, awayShotType);
                                        unit1.waypoint = player.pos;
                                        resetUnitPositions((byte) 1, (byte) 9, true);
                                        break;
                                }
                                switch(cursorX) {
                                    case 0:

                                        activeObjects[9].setAction((byte) offset);

                                        // The restarting unit gets ball 0 only when it is on the
                                        // human side.
                                        if(humanSide == 0) {

                                            activeObjects[9].ball = 0;
                                        }
                                        break;
                                    case 1:

                                        awayPlayers[9].setAction((byte) offset);

                                        if(humanSide == 1) {

                                            awayPlayers[9].ball = 0;
                                        }
                                        break;
                                }
                                // After placement, aim moves 56 on one axis. Past the length line,
                                // 50 moves x down and 51 moves y up. Otherwise 50 moves y down and
                                // 51 moves x up. The camera and marker follow. Example: spot 9
                                // with offset 50 ends 56 lower in x.
                                if(dist >= 447600) {

                                    switch(offset) {
                                        case 50:
                                            aim.posX -= 56;
                                            break;
                                        case 51:
                                            aim.posY += 56;
                                            break;
                                    }
                                } else {
                                    switch(offset) {
                                        case 50:
                                            aim.posY -= 56;
                                            break;
                                        case 51:

                                            aim.posX += 56;
                                            break;
                                    }
                                }

                                setCamera(aim.posX, aim.posY);

                                break;
                            case 2:

                                dirty = true;

                                menuState = 1;

                                player.tick(-1);

                                for(int i = 0; i < 10; i++) {

                                    activeObjects[i].cooldown = 500;
                                    activeObjects[i].tick(lastKey);
                                    awayPlayers[i].cooldown = 500;
                                    awayPlayers[i].tick(lastKey);
                                }

                                if(goal == null) {

                                    menuState = 2;
                                    aim.copyFrom(objects[cursorX].pos);
                                    setCamera(aim.posX, aim.posY);
                                    dirty = false;
                                } else {

                                    setCamera(aim.posX, aim.posY);
                                }
                                break;
                            default:

                                dirty = true;

                                setCamera(aim.posX, aim.posY);

                                byte b3 = player.tick(-1);

                                for(int i = 0; i < 10; i++) {
                                    activeObjects[i].tick(lastKey);
                                    awayPlayers[i].tick(lastKey);
                                }

                                if(b3 == 0) {

                                    shownMessage = "";

                                    setGameState((byte) 8);
                                }
                                break;
                        }
                        if(b2 && dirty) {

                            dirty = false;

                            switch(menuState) {
                                case 0:

                                    if(player.owner == null || !isOnScreen(player.pos)) {

                                        if(!getText(0, 2, -1).equals(shownMessage)) {

                                            renderWorld(g3);
                                            player.draw(g3);
                                            drawSprites(g3);

                                            playMusic(3);

                                            drawMenuItem(g3, getText(0, 2, -1), 0, 1, 8, 0,  4491331, 240, 30, 0, 0, false);
                                        }
                                    } else {

                                        renderWorld(g3);
                                        player.draw(g3);

                                        drawSprites(g3);
                                    }
                                    break;
                                case 1:

                                    renderWorld(g3);

                                    if(cursorX == humanSide) {

                                        Point2D point2D = toScreen(aim.posX + offsetX, aim.posY + offsetY);

                                        g3.setClip(point2D.posX - 10, point2D.posY - 5, 20, 10);

                                        if(frame == 1) {

                                            g3.setColor(0);
                                        } else {

                                            g3.setColor(0xffffff);
                                        }

                                        g3.fillArc(point2D.posX - 10, point2D.posY - 5, 20, 10, 0, 360);

                                        if(frame == 0) {

                                            g3.setColor(0);
                                        } else {

                                            g3.setColor(0xffffff);
                                        }

                                        g3.fillArc(point2D.posX - 4, point2D.posY - 2, 8, 4, 0, 360);

                                    }

                                    player.draw(g3);

                                    drawSprites(g3);

                                    break;
                                default:

                                    renderWorld(g3);
                                    player.draw(g3);
                                    drawSprites(g3);
                                    break;
                            }
                        }
                        break;
                    case 14:
                        dirty = true;

                        if(goal != null && goal.target != null) {

                            goal.target = null;

                            goal.direction = -1;
                            goal.setAction((byte) (goal.action % 8));

                            goal.busy = false;

                            goal = null;

                            player.setAction((byte) 0);
                            player.waitTimer = 20;
                            player.owner = null;

                            lastKey = -10000;
                        }

                        // The same wait rule as states 10 to 13 applies. When it passes, player
                        // moves to goalkeeper (cursorX + 1) % 2 and play resumes at once in state
                        // 8, with no case 2 step.
                        if((player.owner != null && isOnScreen(player.pos)) || (lastKey != 8 && lastKey != -6 && lastKey != 53)) {

                            clearKeys();

                            menuState = 0;

                            setCamera(aim.posX, aim.posY);

                            player.tick(-1);

                            player.waitTimer = 20;

                            for(int i = 0; i < 10; i++) {

                                activeObjects[i].cooldown = 500;

                                activeObjects[i].tick(-1);

                                awayPlayers[i].cooldown = 500;

                                awayPlayers[i].tick(-1);
                            }

                            if(b2 && dirty) {

                                dirty = false;

                                if(player.owner == null || !isOnScreen(player.pos)) {

                                    if(!getText(0, 3, -1).equals(shownMessage)) {

                                        renderWorld(g3);
                                        player.draw(g3);
                                        drawSprites(g3);

                                        playMusic(3);

                                        drawMenuItem(g3, getText(0, 3, -1), 0, 1, 8, 0,  4491331, 240, 30, 0, 0, false);
                                    }
                                } else {

                                    renderWorld(g3);

                                    drawSprites(g3);

                                    player.draw(g3);
                                }
                            }

                            break;
                        } else {

                            lastKey = -10000;

                            menuState = 1;

                            player.pos.copyFrom(goalkeepers[(cursorX + 1) % 2].pos);

                            player.spawnAt(player.pos, new Point2D());
                            player.setAction((byte) 0);

                            player.waitTimer = 0;

                            goalkeepers[(cursorX + 1) % 2].refreshNearby(true);

                            shownMessage = "";

                            setGameState((byte) 8);

                            return;
                        }
                    // State 14 leaves by break or return on both paths, so nothing falls into this
                    // case.
                    case 15:
                        switch(menuState) {
                            case 1:

                                dirty = true;

                                if(goal != null && goal.target != null) {

                                    goal.target = null;

                                    goal.direction = -1;
                                    goal.setAction((byte) (goal.action % 8));

                                    goal.busy = false;

                                    goal = null;

                                    player.setAction((byte) 0);
                                    player.waitTimer = 20;
                                    player.owner = null;

                                    lastKey = -10000;
                                }

                                setCamera(aim.posX, aim.posY);

                                // The test is reversed here. -6, 8 or 53 with player free sets up
                                // the next kickoff at once. With ballOffset above 0, cursorX is 0,
                                // the right goalkeeper gets action 1, and home and away units get
                                // 56 and 57. At the other end everything is swapped.
                                if(player.owner == null && (lastKey == 8 || lastKey == -6 || lastKey == 53)) {

                                    lastKey = -10000;

                                    if(world.ballOffset > 0) {

                                        cursorX = 0;

                                        rightGoalie.setAction((byte) 1);

                                        for(int i = 0; i < 10; i++) {

                                            activeObjects[i].setAction((byte) 56);
                                            awayPlayers[i].setAction((byte) 57);
                                        }
                                    } else {

                                        cursorX = 1;

                                        leftGoalie.setAction((byte) 1);

                                        for(int i = 0; i < 10; i++) {

                                            activeObjects[i].setAction((byte) 57);
                                            awayPlayers[i].setAction((byte) 56);
                                        }
                                    }

                                    player.pos.copyFrom(world.centerSpot);

                                    player.spawnAt(player.pos, new Point2D());
                                    player.setAction((byte) 0);

                                    player.waitTimer = 0;

                                    menuState = 1;

                                    return;
                                }

                                clearKeys();

                                menuState = 0;

                                // If player has gone past ±512000 along the length, it is taken
                                // from its owner before the wait.
                                if(Math.abs(world.lengthOffset(player.pos)) > 512000) {

                                    player.setAction((byte) 0);
                                    player.waitTimer = 20;
                                    player.owner = null;

                                    lastKey = -10000;
                                }

                                player.tick(-1);

                                player.waitTimer = 20;

                                for(int i = 0; i < 10; i++) {

                                    activeObjects[i].cooldown = 500;

                                    activeObjects[i].tick(-1);

                                    awayPlayers[i].cooldown = 500;

                                    awayPlayers[i].tick(-1);
                                }

                                break;
                            default:

                                dirty = true;

                                // Each frame aim moves (-4, +2) when ballOffset is above 0 and
                                // (+4, -2) otherwise. The scene ends when |ballOffset| drops below
                                // 20000, or on -6, 8 or 53.
                                if(world.ballOffset > 0) {

                                    aim.posX -= 4;
                                    aim.posY += 2;
                                } else {

                                    aim.posX += 4;
                                    aim.posY -= 2;
                                }

                                setCamera(aim.posX, aim.posY);

                                player.tick(-1);

                                for(int i = 0; i < 10; i++) {

                                    activeObjects[i].tick(-1);
                                    awayPlayers[i].tick(-1);
                                }

                                if(Math.abs(world.ballOffset) >= 20000 && lastKey != 8 && lastKey != 53 && lastKey != -6) {

                                    break;
                                } else {

                                    shownMessage = "";

                                    // cursorX is flipped here, so state 9 gets the side opposite
                                    // to the one set when the wait ended.
                                    cursorX = (byte) ((cursorX + 1) % 2);

                                    playMusic(3);

                                    setGameState((byte) 9);

                                    return;
                                }
                        }

                        if(b2 && dirty) {

                            dirty = false;

                            switch(menuState) {
                                case 0:

                                    if(player.owner != null && isOnScreen(player.pos)) {

                                        renderWorld(g3);
                                        player.draw(g3);
                                        drawSprites(g3);

                                        break;
                                    } else {
                                        if(getText(0, 8, -1).equals(shownMessage)) {

                                            break;
                                        }

                                        renderWorld(g3);
                                        player.draw(g3);
                                        drawSprites(g3);

                                        // The goal is counted here, in the drawing path, so it
                                        // only happens on a frame where b2 and dirty are both
                                        // true. shownMessage is set right after, and the equality
                                        // test above then skips this block, so one goal is never
                                        // counted twice. ballOffset above 0 credits score[0],
                                        // otherwise score[1]. The same sign chose cursorX and the
                                        // goalkeeper in menuState 1 above.
                                        if(world.ballOffset > 0) {

                                            score[0]++;
                                        } else {

                                            score[1]++;
                                        }

                                        drawTurnPanel(g3, true, homeTeam, score[0], rivalTeam, score[1]);

                                        shownMessage = getText(0, 8, -1);

                                        playMusic(5);
                                    }
                                    break;
                                default:

                                    renderWorld(g3);

                                    drawSprites(g3);
                                    break;
                            }
                        }
                        break;
                    case 16:
                        if(menuState == 1) {

                            dirty = true;

                            clearKeys();

                            cursorY = 0;

                            playMusic(6);

                            // halfTurns equals maxTurns only after the second half, so this branch
                            // is full time and the outer else is half time.
                            if(halfTurns == maxTurns) {

                                // At full time, a knockout match or any decided match gives every
                                // unit action 0x38 or 0x39 by the result, with 0x38 for the side
                                // ahead. A level knockout gives both sides 0x39. A level group
                                // match falls to the else, and units only turn toward player.
                                if(knockout || score[1] != score[0]) {

                                    for(int i = 0; i < 10; i++) {

                                        activeObjects[i].direction = -1;
                                        activeObjects[i].setAction(score[0] > score[1] ? (byte) 0x38 : (byte) 0x39);
                                        activeObjects[i].frameTimer = activeObjects[i].frameDuration;

                                        activeObjects[i].cooldown = 500;

                                        activeObjects[i].tick(-1);

                                        awayPlayers[i].direction = -1;
                                        awayPlayers[i].setAction(score[0] < score[1] ? (byte) 0x38 : (byte) 0x39);
                                        awayPlayers[i].frameTimer = awayPlayers[i].frameDuration;

                                        awayPlayers[i].cooldown = 500;

                                        awayPlayers[i].tick(-1);
                                    }
                                } else {

                                    for(int i = 0; i < 10; i++) {

                                        activeObjects[i].cooldown = 500;

                                        activeObjects[i].tick(-1);

                                        activeObjects[i].direction = -1;
                                        activeObjects[i].setAction((byte) (0 + Point2D.directionTo(activeObjects[i].pos.posX, activeObjects[i].pos.posY, player.pos.posX, player.pos.posY)));
                                        awayPlayers[i].cooldown = 500;

                                        awayPlayers[i].tick(-1);

                                        awayPlayers[i].direction = -1;

                                        awayPlayers[i].setAction((byte) (0 + Point2D.directionTo(awayPlayers[i].pos.posX, awayPlayers[i].pos.posY, player.pos.posX, player.pos.posY)));
                                    }
                                }
                            } else {

                                for(int i = 0; i < 10; i++) {

                                    activeObjects[i].cooldown = 500;

                                    activeObjects[i].tick(-1);

                                    activeObjects[i].direction = -1;

                                    activeObjects[i].setAction((byte) (0 + Point2D.directionTo(activeObjects[i].pos.posX, activeObjects[i].pos.posY, player.pos.posX, player.pos.posY)));

                                    awayPlayers[i].cooldown = 500;

                                    awayPlayers[i].tick(-1);

                                    awayPlayers[i].direction = -1;

                                    awayPlayers[i].setAction((byte) (0 + Point2D.directionTo(awayPlayers[i].pos.posX, awayPlayers[i].pos.posY, player.pos.posX, player.pos.posY)));
                                }
                            }
                        } else {

                            // Music plays only after the second half, and only while soundState is
                            // 0. It is 7 with altMusic or when score[1] leads, and 8 otherwise.
                            if(halfTurns != maxTurns >> 1 && soundState == 0) {

                                if(altMusic) {

                                    playMusic(7);
                                } else {

                                    if(score[1] > score[0]) {

                                        playMusic(7);
                                    } else {

                                        playMusic(8);
                                    }
                                }
                            }

                            int i2;

                            if((i2 = popKey()) == 8 || i2 == -6 || i2 == 53) {

                                // Half time is when halfTurns still equals maxTurns >> 1. The
                                // clock restarts at that minute, and halfTurns is raised to
                                // maxTurns, so the second half runs until awayTeam reaches
                                // maxTurns. Example: maxTurns 8 restarts at 04 : 00 and ends when
                                // awayTeam reaches 8.
                                if(halfTurns == maxTurns >> 1) {

                                    matchIndex = 0;

                                    awayTeam = (byte) (maxTurns >> 1);

                                    halfTurns = maxTurns;

                                    swapSides();

                                    cursorX = 0;

                                    playMusic(3);

                                    setGameState((byte) 9);

                                    return;
                                } else {

                                    matchIndex = 0;
                                    awayTeam = 0;

                                    // A level knockout at full time goes to the shootout in state
                                    // 17, with loadState and penaltyRound zeroed. The clock fields
                                    // were already reset just above.
                                    if(knockout && score[1] == score[0]) {

                                        loadState = 0;
                                        penaltyRound = 0;

                                        setGameState((byte) 17);

                                        return;
                                    }

                                    switch(animPhase) {
                                        case 0:

                                            if(round < 3) {

                                                // Group results are passed with score[1] before
                                                // score[0]. The last two arguments match groupTeams
                                                // slots: here the home slot 0 against slot round +
                                                // 1, the opponent chosen in state 19.
                                                recordMatch(score[1], score[0], 0, round + 1);

                                                setGameState((byte) 19);

                                                loadState = -2;

                                                return;
                                            } else {

                                                advanceBracket(score[1], score[0]);

                                                setGameState((byte) 20);

                                                loadState = -2;

                                                return;
                                            }
                                        case 1:

                                            setScreen((byte) 0);

                                            loadState = -2;

                                            return;
                                        default:

                                            return;
                                    }
                                }
                            }
                        }

                        if(b2 && dirty) {

                            dirty = false;

                            // Text 6 is shown at half time and text 7 at full time, each drawn
                            // only when it differs from shownMessage.
                            if(!getText(0, halfTurns == maxTurns >> 1 ? 6 : 7, -1).equals(shownMessage)) {

                                renderWorld(g3);
                                player.draw(g3);
                                drawSprites(g3);

                                drawTurnPanel(g3, false, homeTeam, score[0], rivalTeam, score[1]);

                                drawMenuItem(g3, getText(0, halfTurns == maxTurns >> 1 ? 6 : 7, -1), 0, 1, 8, 0,  4491331, 240, 30, 0, 0, false);
                            }
                        }
                        break;
                    case 17:
                        switch(loadState) {
                            case 0:

                                // The table is allocated only when null. It is nulled again when a
                                // shootout ends, so each new shootout starts from an all -1 table,
                                // while later kicks in the same shootout keep their rows.
                                if(penaltyResults == null) {

                                    penaltyResults = new byte[20][2];

                                    for(int i = 0; i < 20; i++) {

                                        penaltyResults[i][0] = -1;
                                        penaltyResults[i][1] = -1;
                                    }
                                }

                                // Each kick starts by swapping sides, putting player at (-14, +7)
                                // from the away goal, and ticking every unit once. runMatchFrame
                                // takes over in loadState 1.
                                swapSides();

                                initUnitTexts((byte) -1);

                                aim.setPosition(world.awayGoal.posX - 14, world.awayGoal.posY + 7);

                                player.pos.copyFrom(aim);

                                player.spawnAt(player.pos, new Point2D());
                                player.setAction((byte) 0);

                                player.waitTimer = 0;
                                player.owner = null;

                                setCamera(aim.posX, aim.posY);

                                player.tick(-1);

                                player.waitTimer = 20;

                                unitsUpdated = false;

                                for(int i = 0; i < 10; i++) {

                                    activeObjects[i].cooldown = 500;

                                    activeObjects[i].tick(lastKey);

                                    awayPlayers[i].cooldown = 500;

                                    awayPlayers[i].tick(lastKey);
                                }

                                cursorX = 0;
                                loadState = 1;
                                menuState = 0;

                                clearKeys();

                                break;
                            case 1:

                                if(runMatchFrame(g3, b2) == 1) {

                                    loadState = 2;
                                    selected = 0;
                                    menuState = 0;
                                }
                                // -6 during a kick leaves for screen 13.
                                if(lastKey == -6) {

                                    setScreen((byte) 13);

                                    clearKeys();

                                    return;
                                }
                                break;
                            case 2:

                                byte previous = selected;

                                // A result of 2 is held while runPlayFrame keeps returning it. It
                                // is taken on the first frame the value changes, with selected
                                // forced back to 2. A result of 1 is taken at once. Either way
                                // loadState 3 starts with menuState 0, so the outcome is drawn
                                // once, on the next frame.
                                if((selected = (byte) runPlayFrame(g3)) != previous && previous == 2) {

                                    selected = 2;
                                    loadState = 3;
                                    menuState = 0;

                                    return;
                                } else if(selected == 1) {

                                    selected = 1;
                                    loadState = 3;
                                    menuState = 0;

                                    return;
                                }
                                break;
                            case 3:
                                if(menuState == 1) {

                                    clearKeys();

                                    // The shootout ends only after an odd round, when both sides
                                    // have kicked in pair penaltyRound / 2. It must also be the
                                    // fifth pair or later (penaltyRound / 2 > 3, so penaltyRound 9
                                    // or more), with the scores apart. Example: penaltyRound 9 at
                                    // 4-3 ends it, while at 4-4 it goes on to 10.
                                    if(penaltyRound % 2 == 1 && penaltyRound / 2 > 3 && Math.abs(score[0] - score[1]) > 0) {

                                        String s;

                                        if(score[0] < score[1]) {

                                            s = getText(6, rivalTeam, -1);
                                        } else {

                                            s = getText(6, homeTeam, -1);
                                        }

                                        drawMenuItem(g3, getText(0, 10, -1) + " "  + s, 0, 1, 8, 0,  4491331, 240, 30, 0, 0, false);

                                        drawTurnPanel(g3, false, homeTeam, score[0], rivalTeam, score[1]);

                                        if(!altMusic && score[0] < score[1]) {

                                            playMusic(8);
                                        } else {

                                            playMusic(7);
                                        }
                                        break;
                                    } else {

                                        if(selected == 2) {

                                            drawMenuItem(g3, getText(0, 8, -1), 0, 1, 8, 0,  4491331, 240, 30, 0, 0, false);

                                            // Row penaltyRound / 2, column penaltyRound % 2. The
                                            // value is 1 for a goal, 0 for a miss and -1 for not
                                            // taken. The table has 20 rows, so penaltyRound must
                                            // stay below 40.
                                            penaltyResults[penaltyRound/2][penaltyRound%2] = 1;

                                            score[0]++;
                                        } else {

                                            drawMenuItem(g3, getText(0, 9, -1), 0, 1, 8, 0,  4491331, 240, 30, 0, 0, false);

                                            penaltyResults[penaltyRound/2][penaltyRound%2] = 0;
                                        }

                                        // The panel order alternates with penaltyRound: odd rounds
                                        // list the home team first, even rounds the rival.
                                        if(penaltyRound % 2 != 0) {

                                            drawTurnPanel(g3, false, homeTeam, score[0], rivalTeam, score[1]);
                                        } else {

                                            drawTurnPanel(g3, false, rivalTeam, score[1], homeTeam, score[0]);
                                        }

                                        break;
                                    }
                                } else if((lastKey = popKey()) == -6 || lastKey == 8 || lastKey == 53) {

                                    // This is the same end test as the result frame above. With
                                    // animPhase 0 the bracket moves on (state 20); other modes go
                                    // to screen 0.
                                    if(penaltyRound % 2 == 1 && penaltyRound / 2 > 3 && Math.abs(score[0] - score[1]) > 0) {

                                        if(animPhase == 0) {

                                            advanceBracket(score[1], score[0]);

                                            setGameState((byte) 20);
                                        } else {

                                            setScreen((byte) 0);

                                            loadState = -2;
                                        }

                                        for(int i = 0; i < 20; i++) {

                                            penaltyResults[i][0] = -1;
                                            penaltyResults[i][1] = -1;
                                        }

                                        // Cleared and dropped, so the next shootout allocates a
                                        // fresh table at loadState 0.
                                        penaltyResults = null;

                                        return;
                                    } else {

                                        penaltyRound++;

                                        loadState = 0;

                                        break;
                                    }
                                }
                        }
                        break;
                    case 19:
                        switch(menuState) {
                            case 1:

                                dirty = true;

                                resetBar();

                                break;
                            case 2:

                                dirty = true;

                                // loadState -2, left by the previous match, triggers
                                // resetGame(false) once before the group screen loads.
                                if(loadState == -2) {

                                    resetGame(false);

                                    loadState = 0;
                                }

                                animPhase = 0;

                                loadImage(2);
                                loadImage(18);
                                loadImage(40);
                                loadImage(29);
                                loadImage(30);

                                loadImage(20);
                                loadImage(21);
                                loadImage(22);
                                loadImage(31);
                                loadImage(32);

                                loadImage(24);

                                // homeTeam is restored from groupTeams[0] once a group exists. The
                                // rival and both shot types are cleared for the next pick.
                                if(round >= 0) {

                                    homeTeam = groupTeams[0];
                                }

                                rivalTeam = -1;

                                homeShotType = -1;
                                awayShotType = -1;

                                knockout = false;

                                break;
                            case 3:

                                dirty = true;

                                switch(++round) {
                                    case 0:

                                        groupTeams = new byte[4];

                                        // Teams are grouped in blocks of four by index: 0-3, 4-7,
                                        // 8-11, and 12-15 for everything from 12 up. The home team
                                        // plays inside its own block. Example: homeTeam 6 gives
                                        // groupTeams 4, 5, 6, 7, and the swap below turns this
                                        // into 6, 5, 4, 7.
                                        if(homeTeam < 4) {

                                            for(int i = 0; i < 4; i++) {

                                                groupTeams[i] = (byte) i;
                                            }
                                        } else if(homeTeam < 8) {

                                            for(int i = 4; i < 8; i++) {

                                                groupTeams[i - 4] = (byte) i;
                                            }
                                        } else if(homeTeam < 12) {

                                            for(int i = 8; i < 12; i++) {

                                                groupTeams[i - 8] = (byte) i;
                                            }
                                        } else {

                                            for(int i = 12; i < 16; i++) {

                                                groupTeams[i - 12] = (byte) i;
                                            }
                                        }

                                        int j;

                                        // homeTeam is one of the four indices just written, so
                                        // this scan stops inside the array. Swapping it into slot
                                        // 0 keeps the home team at groupTeams[0], which case 2 of
                                        // states 19 and 20 reads back as homeTeam.
                                        for(j = 0; groupTeams[j] != homeTeam; j++) {}

                                        byte temp = groupTeams[j];

                                        groupTeams[j] = groupTeams[0];
                                        groupTeams[0] = temp;
                                        groupTable = new byte[4][7];

                                        for(int i = 0; i < 4; i++) {

                                            for(int j2 = 0; j2 < 7; j2++) {

                                                groupTable[i][j2] = 0;
                                            }
                                        }

                                        rivalTeam = groupTeams[1];
                                        awayShotType = (byte) Integer.parseInt(Texts.teamTable[rivalTeam][4]);

                                        break;
                                    case 1:
                                        if(groupStarted) {

                                            // Before each of rounds 1 to 3, the other two teams'
                                            // match from the previous round is filled in with
                                            // random(4) goals each. Together with the home games 0
                                            // v 1, 0 v 2 and 0 v 3, every pair plays once: 2 v 3,
                                            // then 1 v 3, then 1 v 2. Nothing is filled in until
                                            // groupStarted has been set by an earlier pass through
                                            // this step.
                                            recordMatch(random(4), random(4), 2, 3);
                                        }

                                        rivalTeam = groupTeams[2];
                                        awayShotType = (byte) Integer.parseInt(Texts.teamTable[rivalTeam][4]);

                                        break;
                                    case 2:

                                        if(groupStarted) {

                                            recordMatch(random(4), random(4), 1, 3);
                                        }

                                        rivalTeam = groupTeams[3];
                                        awayShotType = (byte) Integer.parseInt(Texts.teamTable[rivalTeam][4]);

                                        break;
                                    case 3:

                                        if(groupStarted) {

                                            recordMatch(random(4), random(4), 1, 2);
                                        }

                                        // firstPick and group hold two groupTeams slots from
                                        // pickBestTeam. When neither is 0, the home team's slot,
                                        // the confirm below ends the tournament at screen 0
                                        // instead of moving to state 20.
                                        firstPick = pickBestTeam((byte) -1);
                                        group = pickBestTeam(firstPick);

                                        break;
                                }

                                byte phase = round;

                                if(round == 3 && firstPick != 0 && group != 0) {

                                    round = -1;
                                }

                                // The saves run while round is one lower than the round just
                                // entered. At round 3 with the home team out, it is -2 instead.
                                // round is restored from phase right after.
                                round = (byte) (round - 1);

                                saveState(1);
                                saveState(2);
                                saveState(3);
                                saveState(4);
                                saveState(5);
                                saveState(6);

                                groupStarted = true;

                                round = phase;
                                break;
                            default:

                                switch(popKey()) {
                                    case -6:
                                    case 8:
                                    case 53:

                                        playMusic(2);

                                        // At round 3 the group is over: screen 0 when the home
                                        // team is out, the knockout (20) otherwise. Earlier rounds
                                        // go to shot-type selection (state 2) for the match
                                        // against groupTeams[round + 1].
                                        if(round == 3) {

                                            if(firstPick != 0 && group != 0) {

                                                setScreen((byte) 0);

                                                loadState = -2;

                                                return;
                                            } else {

                                                setGameState((byte) 20);

                                                loadState = -2;

                                                return;
                                            }
                                        } else {

                                            setGameState((byte) 2);

                                            return;
                                        }
                                }
                        }

                        if(b2) {

                            if(dirty) {

                                dirty = false;

                                switch(menuState) {
                                    case 1:
                                    case 2:

                                        drawProgressBar(g3, 3, true, getText(4, 2, -1));

                                        break;
                                    case 3:

                                        drawBackground(g3);

                                        if(round < 3) {

                                            drawMenuItem(g3, getText(2, 4, 0), 0, 1, 8, 0, 4491331, 240, 30, 0, 0, false);
                                        }

                                        int i = 120 - (images[20].getWidth() >> 1);
                                        int i1 = 160 - (images[20].getHeight() >> 1);

                                        drawSprite(g3, 20, i, i1, 0);

                                        g3.setColor(0xffffff);

                                        // The five columns are w / 9 wide and start 4/9 of the way
                                        // across the table image. Example: width 216 gives
                                        // 24-pixel columns starting 96 in.
                                        int i2 = i + 4*images[20].getWidth()/9;
                                        int i3 = 5*images[20].getWidth()/9/5;

                                        g3.drawLine(offsetX + i2, offsetY + i1 + 2, offsetX + i2, offsetY + i1 + images[20].getHeight() - 4);
                                        g3.drawLine(offsetX + i2 + i3, offsetY + i1 + 2, offsetX + i2 + i3, offsetY + i1 + images[20].getHeight() - 4);
                                        g3.drawLine(offsetX + i2 + i3*2, offsetY + i1 + 2, offsetX + i2 + i3*2, offsetY + i1 + images[20].getHeight() - 4);
                                        g3.drawLine(offsetX + i2 + i3*3, offsetY + i1 + 2, offsetX + i2 + i3*3, offsetY + i1 + images[20].getHeight() - 4);
                                        g3.drawLine(offsetX + i2 + i3*4, offsetY + i1 + 2, offsetX + i2 + i3*4, offsetY + i1 + images[20].getHeight() - 4);

                                        g3.drawRect(offsetX + i + 2, offsetY + i1 + 3, images[20].getWidth() - 5, images[20].getHeight() - 6);

                                        i1 += 10;

                                        drawGlyphString(g3, getText(2, 4, 1), i + 3, i1 + 2, 0, -1);
                                        drawGlyphString(g3, getText(2, 4, 2), i2 + i3/2, i1, 2, 1);
                                        drawGlyphString(g3, getText(2, 4, 3), i2 + i3*1 + i3/2, i1, 2, 1);
                                        drawGlyphString(g3, getText(2, 4, 4), i2 + i3*2 + i3/2, i1, 2, 1);
                                        drawGlyphString(g3, getText(2, 4, 5), i2 + i3*3 + i3/2, i1, 2, 1);
                                        drawGlyphString(g3, getText(2, 4, 8), i2 + i3*4 + i3/2, i1, 2, 1);

                                        i1 += 6;

                                        int i4 = images[20].getHeight() - 16;

                                        for(int i5 = 0; i5 < 4; i5++) {

                                            i1 += i4 / 5;

                                            drawGlyphString(g3, getText(6, groupTeams[i5], -1), i + 4, i1, 2, -1);
                                            drawGlyphString(g3, ""+ groupTable[i5][0], i2 + i3/2, i1, 2, 1);
                                            drawGlyphString(g3, ""+ groupTable[i5][1], i2 + i3 + i3/2, i1, 2, 1);
                                            drawGlyphString(g3, ""+ groupTable[i5][2], i2 + i3*2 + i3/2, i1, 2, 1);
                                            drawGlyphString(g3, ""+ groupTable[i5][3], i2 + i3*3 + i3/2, i1, 2, 1);
                                            // Column 6 of groupTable is shown in the last place.
                                            // Columns 4 and 5 are not drawn.
                                            drawGlyphString(g3, ""+ groupTable[i5][6], i2 + i3*4 + i3/2, i1, 2, 1);
                                        }

                                        if(round == 3) {

                                            drawMenuItem(g3, getText(6, groupTeams[firstPick], -1) + " " + getText(2, 4, 11), 2, 1, 9, 1, 4491331, 240, 14, 0, 260, false);
                                            drawMenuItem(g3, getText(6, groupTeams[group], -1) + " " + getText(2, 4, 11), 2, 1, 9, 1, 4491331, 240, 14, 0, 274, false);
                                        }
                                        break;
                                }
                            }

                            if(round == 3) {

                                if(firstPick != 0 && group != 0) {

                                    drawMenuItem(g3, getText(2, 4, 10), 0, 1, 8, frame == 0 ? 2 : 1, frame == 0 ? 11158596 : 13097314, 240, 30, 0, 0, false);
                                } else {

                                    drawMenuItem(g3, getText(2, 4, 9), 0, 1, 8, frame == 0 ? 2 : 1, frame == 0 ? 11158596 : 13097314, 240, 30, 0, 0, false);
                                }
                            }
                        }
                        break;
                    case 20:
                        switch(menuState) {
                            case 1:

                                dirty = true;

                                resetBar();

                                break;
                            case 2:

                                dirty = true;

                                // groupTable is dropped once the knockout starts.
                                if(loadState == -2) {

                                    groupTable = null;

                                    resetGame(false);

                                    loadState = 0;
                                }

                                animPhase = 0;

                                // While round - 3 is at most 3, the menu images are reloaded.
                                // After that, only images 2, 19 and 23 are needed.
                                if(round - 3 < 4) {

                                    loadImage(2);
                                    loadImage(18);
                                    loadImage(19);
                                    loadImage(40);
                                    loadImage(29);
                                    loadImage(30);

                                    loadImage(20);
                                    loadImage(21);
                                    loadImage(22);
                                    loadImage(31);
                                    loadImage(32);

                                    loadImage(24);
                                } else {

                                    loadImage(2);
                                    loadImage(19);
                                    loadImage(23);
                                }

                                if(round >= 0) {

                                    homeTeam = groupTeams[0];
                                }

                                rivalTeam = -1;

                                homeShotType = -1;
                                awayShotType = -1;

                                knockout = true;

                                break;
                            case 3:

                                switch(round) {
                                    case 3:
                                        if(groupStarted) {

                                            bracket = new byte[4][];

                                            // The rows have 8, 4, 2 and 1 slots, and every slot
                                            // holds -1 until a team index is written into it.
                                            int i = 8;

                                            for(int k = 0; k < 4; k++) {

                                                bracket[k] = new byte[i];

                                                for(int j = 0; j < bracket[k].length; j++) {

                                                    bracket[k][j] = -1;
                                                }

                                                i /= 2;
                                            }

                                            int k;

                                            // The firstPick team lands in a random slot 0-3 of row
                                            // 0, and the group team in a random slot 4-7. Slots
                                            // 0-3 only feed slot 0 of row 2 and slots 4-7 only
                                            // feed slot 1, so the two can meet no earlier than the
                                            // last row.
                                            bracket[round - 3][k = random(4)] = groupTeams[firstPick];

                                            int j;

                                            bracket[round - 3][j = random(4) + 4] = groupTeams[group];

                                            // bracketSlot follows the home team. If it topped the
                                            // group (firstPick 0), it is the slot in 0-3,
                                            // otherwise the slot in 4-7. group is reused from here
                                            // on as a half index for drawing.
                                            if(firstPick == 0) {

                                                bracketSlot = (byte) k;
                                                group = 0;
                                            } else {

                                                bracketSlot = (byte) j;
                                                group = 1;
                                            }

                                            Vector vector = new Vector();
                                            boolean taken;

                                            // The candidates are every teamTable index not in
                                            // groupTeams. Random ones fill the empty row 0 slots
                                            // and are removed once used, so no team is drawn
                                            // twice.
                                            for(k = 0; k < Texts.teamTable.length; k++) {

                                                taken = false;

                                                for(j = 0; j < 4; j++) {

                                                    if(groupTeams[j] == k) {

                                                        taken = true;
                                                    }
                                                }

                                                if(!taken) {

                                                    vector.addElement(new Integer(k));
                                                }
                                            }

                                            i = 0;

                                            do {

                                                j = random(vector.size());

                                                // j is drawn for every slot but used only when the
                                                // slot is still -1. The two slots placed above are
                                                // kept.
                                                if(bracket[round - 3][i] == -1) {

                                                    bracket[round - 3][i] = (byte) ((Integer) vector.elementAt(j)).intValue();

                                                    vector.removeElementAt(j);
                                                }
                                            } while(++i < 8);
                                        }

                                        // The home team's opponent is its pair partner: even slot
                                        // 2k plays 2k + 1 and the reverse. Example: bracketSlot 5
                                        // plays slot 4.
                                        homeTeam = bracket[round - 3][bracketSlot];

                                        if(bracketSlot % 2 == 0) {

                                            rivalTeam = bracket[round - 3][bracketSlot + 1];
                                        } else {

                                            rivalTeam = bracket[round - 3][bracketSlot - 1];
                                        }

                                        homeShotType = (byte) Integer.parseInt(Texts.teamTable[homeTeam][4]);
                                        awayShotType = (byte) Integer.parseInt(Texts.teamTable[rivalTeam][4]);

                                        dirty = true;

                                        break;
                                    default:

                                        int i;

                                        // round - 3 of 1 or 2 fills the rows of 4 and 2. Any other
                                        // value gives -1 and fills nothing here.
                                        switch(round - 3) {
                                            case 1:

                                                i = 4;

                                                break;
                                            case 2:
                                                i = 2;

                                                break;
                                            default:

                                                i = -1;

                                                break;
                                        }

                                        // Each later row is filled from the row before. Empty slot
                                        // k takes slot 2k or 2k + 1 there at random, and slots
                                        // already set are kept. Example: row 1 slot 2 takes row 0
                                        // slot 4 or 5.
                                        if(i > 0) {

                                            for(int k = 0; k < i; k++) {

                                                if(bracket[round - 3][k] == -1) {

                                                    if(random(2) == 1) {

                                                        bracket[round - 3][k] = bracket[round - 3 - 1][k << 1];
                                                    } else {

                                                        bracket[round - 3][k] = bracket[round - 3 - 1][(k << 1) + 1];
                                                    }
                                                }
                                            }

                                            if(bracketSlot != -1) {

                                                homeTeam = bracket[round - 3][bracketSlot];

                                                if(bracketSlot % 2 == 0) {

                                                    rivalTeam = bracket[round - 3][bracketSlot + 1];
                                                } else {

                                                    rivalTeam = bracket[round - 3][bracketSlot - 1];
                                                }

                                                homeShotType = (byte) Integer.parseInt(Texts.teamTable[homeTeam][4]);
                                                awayShotType = (byte) Integer.parseInt(Texts.teamTable[rivalTeam][4]);
                                            }
                                        }

                                        break;
                                }

                                byte next = ++round;

                                round--;

                                // A bracketSlot of -1, or round - 3 above 2, sets round to -1 for
                                // the saves only. round is restored from next afterwards.
                                if(bracketSlot == -1 || round - 3 > 2) {

                                    round = -1;
                                }

                                saveState(1);
                                saveState(2);
                                saveState(3);
                                saveState(4);
                                saveState(5);
                                saveState(6);

                                groupStarted = true;

                                round = next;

                                group = 0;

                                dirty = true;

                                break;
                            default:

                                switch(popKey()) {
                                    case -6:
                                    case 8:
                                    case 53:

                                        playMusic(2);

                                        // Play goes on while the home team still has a slot and
                                        // round - 3 is at most 3. Otherwise round is cleared and
                                        // the tournament ends at screen 0.
                                        if(bracketSlot != -1 && round - 3 <= 3) {

                                            setGameState((byte) 2);

                                            return;
                                        } else {

                                            round = -1;

                                            setScreen((byte) 0);

                                            loadState = -2;

                                            return;
                                        }
                                    case 2:
                                    case 52:

                                        playMusic(1);

                                        break;
                                    case 5:
                                    case 54:

                                        playMusic(1);

                                        break;
                                }
                                break;
                        }
                        if(b2) {

                            if(dirty) {

                                dirty = false;

                                switch(menuState) {
                                    case 1:
                                    case 2:

                                        drawProgressBar(g3, 3, true, getText(4, 2, -1));

                                        break;
                                    default:

                                        drawBackground(g3);

                                        if(bracketSlot != -1) {

                                            drawMenuItem(g3, getText(0, 14 + (round - 3), 0), 0, 1, 8, 0, 4491331, 240, 30, 0, 0, false);
                                        } else {

                                            drawMenuItem(g3, getText(0, 11, 0), 0, 1, 8, 0, 4491331, 240, 30, 0, 0, false);
                                        }

                                        // Once round - 3 is 4 or more with the home team still in,
                                        // the bracket is replaced by image 23 and the home flag.
                                        if(round - 3 >= 4 && bracketSlot != -1) {

                                            drawBackground(g3);

                                            if(images[23] != null) {

                                                drawSprite(g3, 23, 120 - images[23].getWidth() / 2, 160 - images[23].getHeight() / 2, -1);
                                            }

                                            drawSprite(g3, 19, 112, 155, homeTeam);

                                            break;
                                        } else {

                                            g3.setClip(offsetX, offsetY, 240, 320);

                                            g3.setColor(0);

                                            int i;

                                            // The connector lines use spacings of 26, 48 and 80
                                            // pixels for the rows of 8, 4 and 2, and each
                                            // even-indexed line is joined to the next one across
                                            // the top.
                                            for(i = 0; i < 8; i++) {

                                                g3.drawLine(offsetX + 26*(i + 1), offsetY + 230, offsetX + 26*(i + 1), offsetY + 275);

                                                if(i%2 == 0) {

                                                    g3.drawLine(offsetX + 26*(i + 1), offsetY + 230, offsetX + 26*(i + 2), offsetY + 230);
                                                }
                                            }
                                            for(i = 0; i < 4; i++) {

                                                g3.drawLine(offsetX + 48*(i + 1), offsetY + 185, offsetX + 48*(i + 1), offsetY + 230);

                                                if(i%2 == 0) {

                                                    g3.drawLine(offsetX + 48*(i + 1), offsetY + 185, offsetX + 48*(i + 2), offsetY + 185);
                                                }
                                            }
                                            for(i = 0; i < 2; i++) {

                                                g3.drawLine(offsetX + 80*(i + 1), offsetY + 140, offsetX + 80*(i + 1), offsetY + 185);

                                                if(i%2 == 0) {

                                                    g3.drawLine(offsetX + 80, offsetY + 140, offsetX + 160, offsetY + 140);
                                                }
                                            }

                                            int i3 = -1;
                                            int i4 = 0;
                                            int i5 = 16;

                                            for(i = 0; i < 4; i++) {

                                                i3++;
                                                i4++;
                                                i5 /= 2;
                                                // The rows hold 8, 4, 2 and 1 sprites, spaced 240 /
                                                // (i5 + 1): 26, 48, 80 and 120 pixels, matching the
                                                // connector spacing drawn above. Row i4 sits at y =
                                                // 320 - i4 * 45 - 5, which gives 270, 225, 180 and
                                                // 135.
                                                int i6 = 240/(i5 + 1);

                                                for(int k = 0; k < i5; k++) {

                                                    // k + group * i5 shifts into the second half of each
                                                    // row when group is 1.
                                                    if(bracket[i3][k + group*i5] != -1) {

                                                        drawSprite(g3, 19, i6*(k + 1) - 8, 320 - i4*45 - 5, bracket[i3][k + group*i5]);
                                                    }

                                                    // The final round has no next row to cross losers out against
                                                    if(i3 + 1 < bracket.length && bracket[i3 + 1][(k + group*i5)/2] != -1 && bracket[i3 + 1][(k + group*i5)/2] != bracket[i3][k + group*i5]) {

                                                        g3.setColor(0xff0000);

                                                        g3.drawLine(offsetX + i6*(k + 1) - 8, offsetY + (320 - i4*45) - 5, offsetX + i6*(k + 1) + 8, offsetY + (320 - i4*45) + 5);
                                                        g3.drawLine(offsetX + i6*(k + 1) - 8, offsetY + (320 - i4*45) + 5, offsetX + i6*(k + 1) + 8, offsetY + (320 - i4*45) - 5);
                                                    }
                                                }
                                            }

                                            break;
                                        }
                                }
                            }

                            if(round - 3 > 3 && bracketSlot != -1) {

                                drawMenuItem(g3, getText(0, 18, 0), 0, 1, 8, frame == 0 ? 2 : 1, frame == 0 ? 11158596 : 13097314, 240, 30, 0, 0, false);

                                drawMenuItem(g3, getText(6, homeTeam, -1), 0, 1, 8, frame == 0 ? 2 : 1, frame == 0 ? 11158596 : 13097314, 240, 30, 0, 288, false);
                            }
                        }
                        break;
                    case 21:
                    case 22:

                        if(menuState == 1) {

                            dirty = true;
                        }
                        switch(animPhase) {
                            case 0:

                                // With animPhase 0, bonusA is not chosen by the player. It is set
                                // once to a random 0-7, from Math.abs of nextInt % 8, and kept
                                // until the team pick puts it back to -1. The menu's return value
                                // is not used.
                                if(bonusA == -1) {

                                    bonusA = (byte) Math.abs(new Random().nextInt() % 8);
                                }

                                int choice;

                                if((choice = drawSelectionMenu(g3, b2)) != -1) {

                                    setGameState((byte) 24);
                                }
                                break;
                            default:

                                bonusA = -1;

                                // Outside animPhase 0, the player's choice from drawSelectionMenu
                                // is stored in bonusA. -1 means nothing is chosen yet, and the
                                // state stays here.
                                if((bonusA = (byte) drawSelectionMenu(g3, b2)) != -1) {

                                    setGameState((byte) 23);
                                }
                                break;
                        }
                        break;
                    case 23:
                    case 24:

                        if(menuState == 1) {

                            dirty = true;
                        }
                        switch(animPhase) {
                            case 0:

                                if(bonusB == -1) {

                                    // A random bonusB works like this: a remainder of 1, one
                                    // chance in three, gives 1 or 2 with equal chance, and
                                    // anything else gives 0. State 5 loads image 50 + bonusB only
                                    // when it is above 0, but always passes 50 + bonusB to cWorld.
                                    if((bonusB = (byte) Math.abs(new Random().nextInt() % 3)) == 1) {

                                        bonusB = (byte) (Math.abs(new Random().nextInt() % 2) + 1);
                                    } else {

                                        bonusB = 0;
                                    }
                                }
                                byte choice;

                                if((choice = (byte) drawSettingsMenu(g3, b2)) != -1) {

                                    setGameState((byte) 3);
                                }
                                break;
                            default:

                                bonusB = -1;

                                if((bonusB = (byte) drawSettingsMenu(g3, b2)) != -1) {

                                    setGameState((byte) 3);
                                }
                                break;
                        }
                        break;
                }

                // The HUD is drawn after the state's own drawing. State 8 draws its own bottom
                // HUD, and states 19 and 20 add the top HUD only after their loading steps
                // (menuState > 2).
                switch(level2) {
                    case 1:
                    case 3:
                    case 4:

                        if(menuState > 0) {

                            drawHudTop(g3);

                            drawHudRight(g3);
                        }
                        break;
                    case 2:

                        if(animPhase != 0) {

                            drawHudTop(g3);

                            drawHudRight(g3);
                        } else {

                            drawHudTop(g3);
                        }
                        break;
                    case 6:
                    case 9:
                    case 15:
                    case 16:

                        drawHudTop(g3);

                        break;
                    case 8:

                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:

                        if(menuState == 0) {

                            drawHudTop(g3);
                        }
                        break;
                    case 19:
                    case 20:

                        if(menuState > 2) {

                            drawHudTop(g3);
                        }
                        break;
                }
            }
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }
}
