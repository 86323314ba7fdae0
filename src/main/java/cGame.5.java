import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class cGame extends Canvas implements Runnable, PlayerListener {

    // ---------------------------------------------------------------------
    // Singletons / shared state
    // ---------------------------------------------------------------------
    private static Copaamerica midlet;
    private static byte state;
    static byte level2;
    private static byte loadState = 0;

    static Point2D position;

    private static boolean flags[];

    private static int coins;
    private static int lives;
    private static int level;

    static Image images[];

    static int frame = 0;
    static boolean redrawFlag = true;

    /**
     * Step counter of the current screen. Values 1 to 9 drive one-shot steps, and 10 or more means
     * the screen is idle. Only the main menu raises it past 10.
     */
    private static byte menuState = 0;
    private static byte selected = 0;

    static short screenWidth = -1;
    static short screenHeight = -1;
    static short offsetX;
    static short offsetY;
    private static byte selectedMode = -1;
    private static boolean useSecondOption = false;
    static boolean optionOn = true;

    static cWorld world = null;
    static cObject player;
    /**
     * -1 means there is no load target. The new/continue screen then hides its second row.
     */
    private static byte loadTarget = -1;
    private static boolean loadTargetIsLevel;
    /**
     * Only index 7 is used here, as the y of the highlighted row.
     */
    private static short[] animCounters;
    /**
     * Index 0 picks the frame pair; indices 4 to 7 are two x,y positions set by advanceAnimation.
     */
    private static short[] animState;
    private static boolean platformRequested;
    /**
     * Keys matched so far in the unlock sequence. It is null when no sequence is in progress.
     */
    private static Vector events = null;
    /**
     * The shown code only ever sets this to true, at the end of a correct sequence.
     */
    private static boolean codeEntered = false;

    /**
     * Runs one call of the front-end: the input and step logic of the current screen, then its
     * drawing when draw is true. Full repaints happen only when redrawFlag is set. The cursor and
     * animation sprites are drawn on every drawing call on top of the last repaint. menuState is
     * the step counter of the current screen, raised by one per call until it reaches 10, so each
     * step below 10 runs at most once per visit.
     */
    private static void updateAndDraw(Graphics g, boolean draw) {

        // Step 1 of every screen runs on the call that raises menuState to 1.
        if (menuState < 10) {
            menuState = (byte) (menuState + 1);
        }

        switch (state) {

            case 0: // ===== Loading / intro =====
                switch (menuState) {
                    case 1:
                        resetBar();
                        redrawFlag = true;
                        break;

                    case 2:
                        redrawFlag = true;
                        // The image table is allocated only on the first pass. When returning from
                        // a game (loadState nonzero), the loaded images are kept.
                        if (loadState == 0) {
                            images = new Image[55];
                            for (int i = 0; i < 55; i++) {
                                images[i] = null;
                            }
                            loadImage(4);
                        }
                        break;

                    case 3:
                        if (loadState == 0) {
                            loadImage(5);
                        } else {
                            // When returning from a game, this step resets the game instead of
                            // loading the second image.
                            resetGame(true);
                        }
                        redrawFlag = true;
                        break;

                    case 4:
                        redrawFlag = true;
                        break;

                    case 5:
                        if (loadState == 0) {
                            // The sleeps hold each splash on screen. An interrupted sleep is
                            // ignored and loading simply continues.
                            try {
                                Thread.sleep(1000L);
                            } catch (Exception ex) {
                            }
                            loadImage(0);
                            loadImage(26);
                            loadImage(27);
                            loadImage(28);
                        }
                        loadImage(3);
                        if (loadState == 0) {
                            loadImage(8);
                            loadImage(9);
                        }
                        loadImage(24);
                        // Both arrays are allocated once and kept across later visits to the
                        // intro.
                        if (animCounters == null) {
                            animCounters = new short[8];
                        }
                        if (animState == null) {
                            animState = new short[8];
                        }
                        initLayout(true);
                        redrawFlag = true;
                        break;

                    case 6:
                        if (loadState == 0) {
                            try {
                                Thread.sleep(2000L);
                            } catch (Exception ex) {
                            }
                            // The first splash image is dropped before the second is loaded, so
                            // the two are never held together. The same holds for images 1 and 2
                            // at step 7.
                            unloadImage(0);
                            loadImage(1);
                        }
                        loadSettings();
                        redrawFlag = true;
                        break;

                    case 7:
                        redrawFlag = false;
                        if (!redrawFlag) {
                            try {
                                Thread.sleep(2000L);
                            } catch (Exception ex) {
                            }
                            unloadImage(1);
                            loadImage(2);
                            selected = 1;
                            // A nonzero loadState means the intro was entered from the in-game
                            // menu. The splash steps were skipped, and the game was reset at step
                            // 3, so control goes straight to the main menu.
                            if (loadState != 0) {
                                setScreen((byte) 1);
                                loadState = 0;
                                // The return skips the draw section below, so the screen is filled
                                // here for this call.
                                g.setClip(0, 0, screenWidth, screenHeight);
                                g.setColor(0x0997d2);
                                g.fillRect(0, 0, screenWidth, screenHeight);
                                return;
                            }
                            redrawFlag = true;
                        }
                        break;

                    default:
                        switch (popKey()) {
                            case -6:
                            case 8:
                            case 53:
                                // The choice made here is stored in flags[0], the same flag the
                                // settings screen toggles and labels with texts 1 or 2.
                                if (selected == 0) {
                                    flags[0] = true;
                                } else {
                                    flags[0] = false;
                                }
                                setScreen((byte) 1);
                                loadState = 0;
                                return;

                            case 2:
                            case 50:
                            case 52:
                            case 1:
                                selected = 0;
                                redrawFlag = true;
                                initLayout(false);
                                break;

                            case 6:
                            case 54:
                            case 56:
                            case 5:
                                selected = 1;
                                redrawFlag = true;
                                initLayout(false);
                                break;

                            default:
                                break;
                        }
                        break;
                }

                if (draw) {
                    if (redrawFlag) {
                        redrawFlag = false;
                        switch (menuState) {
                            case 1:
                                drawProgressBar(g, 8, true, getText(4, 2, -1));
                                break;
                            case 2:
                                drawProgressBar(g, 8, true, getText(4, 2, -1));
                                break;
                            case 3:
                                if (loadState == 0 || loadState != 0) {
                                    drawProgressBar(g, 8, true, getText(4, 2, -1));
                                }
                                break;
                            case 4:
                                if (loadState == 0 || loadState != 0) {
                                    drawProgressBar(g, 8, true, getText(4, 2, -1));
                                }
                                break;
                            case 5:
                                if (loadState == 0) {
                                    g.setClip(0, 0, screenWidth, screenHeight);
                                    g.setColor(0xffffff);
                                    g.fillRect(0, 0, screenWidth, screenHeight);
                                    drawSprite(g, 0, 0, 0, 0);
                                } else {
                                    drawProgressBar(g, 8, true, getText(4, 2, -1));
                                }
                                break;
                            case 6:
                                if (loadState == 0) {
                                    g.setClip(0, 0, screenWidth, screenHeight);
                                    g.setColor(0);
                                    g.fillRect(0, 0, screenWidth, screenHeight);
                                    drawSprite(g, 1, 0, 0, 0);
                                } else {
                                    drawProgressBar(g, 8, true, getText(4, 2, -1));
                                }
                                break;
                            default:
                                if (loadState == 0) {
                                    drawBackground(g);
                                    drawMenuItem(g, getText(3, 0, 0), 2, 1, 9, 0, 0x448843, 240, 14, 0, 109, true);
                                    short rowY = 123;
                                    int offset = drawMenuItem(g, "", 0, -1, 8, selected == 0 ? 2 : 1,
                                            selected == 0 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                                    drawGlyphString(g, getText(3, 0, 1), 120, offset + rowY, 0, 1);
                                    if (selected == 0) {
                                        // animCounters[7] holds the top y of the highlighted row.
                                        // The cursor sprites are drawn at that y + 15 - 8, where
                                        // 15 is half the 30-pixel row height. For example, row 123
                                        // puts the cursors at y 130.
                                        animCounters[7] = rowY;
                                    }
                                    rowY = 153;
                                    offset = drawMenuItem(g, "", 0, -1, 8, selected == 1 ? 2 : 1,
                                            selected == 1 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                                    drawGlyphString(g, getText(3, 0, 2), 120, offset + rowY, 0, 1);
                                    if (selected == 1) {
                                        animCounters[7] = rowY;
                                    }
                                }
                                break;
                        }
                    }

                    // The cursors and the animated pair are drawn only from step 7 on, when the
                    // menu rows are on screen and animCounters[7] has a row value.
                    if (menuState > 6) {
                        drawSprite(g, 24, 4, animCounters[7] + 15 - 8, 5);
                        drawSprite(g, 24, 220, animCounters[7] + 15 - 8, 5);
                        advanceAnimation();
                        // advanceAnimation runs first, so these draw with this call's values.
                        // animState[0] picks the frame pair, [4],[5] are the first position and
                        // [6],[7] the second.
                        drawSprite(g, 3, animState[4], animState[5], animState[0] == 0 ? 3 : 1);
                        drawSprite(g, 3, animState[6], animState[7], animState[0] == 0 ? 2 : 0);
                    }
                }
                break;

            case 1: // ===== Main menu =====
                if (menuState == 1) {
                    playMusic(0);
                    loadImage(2);
                    loadImage(3);
                    loadImage(8);
                    loadImage(9);
                    level2 = 0;
                    selected = 0;
                    redrawFlag = true;
                } else {
                    // From 10 on, the first increment of the method no longer applies, so this is
                    // the only one, adding one step per call. The idle branch below starts once
                    // menuState reaches 80, which is 70 calls after 10 with no key taking
                    // menuState back down.
                    if (menuState >= 10) {
                        menuState = (byte) (menuState + 1);
                    }

                    if (!(menuState >= 80)) {
                        switch (popKey()) {
                            case -7:
                                setScreen((byte) 10);
                                return;

                            case -6:
                            case 8:
                            case 53:
                                playMusic(2);
                                // Rows map to screens 2, 6, 5, 9, 11 and 10 in order. Back (-7)
                                // also goes to screen 10.
                                switch (selected) {
                                    case 0:
                                        setScreen((byte) 2);
                                        return;
                                    case 1:
                                        setScreen((byte) 6);
                                        return;
                                    case 2:
                                        setScreen((byte) 5);
                                        return;
                                    case 3:
                                        setScreen((byte) 9);
                                        return;
                                    case 4:
                                        setScreen((byte) 11);
                                        return;
                                    case 5:
                                        setScreen((byte) 10);
                                        return;
                                    default:
                                        break;
                                }
                                break;

                            case 1:
                            case 2:
                            case 50:
                            case 52:
                                playMusic(1);
                                // The selection wraps over the six rows, 0 to 5.
                                selected = (byte) (selected - 1);
                                if (selected < 0) {
                                    selected = 5;
                                }
                                initLayout(false);
                                redrawFlag = true;
                                break;

                            case 5:
                            case 6:
                            case 54:
                            case 56:
                                playMusic(1);
                                selected = (byte) (selected + 1);
                                if (selected > 5) {
                                    selected = 0;
                                }
                                initLayout(false);
                                redrawFlag = true;
                                break;

                            default:
                                break;
                        }
                    } else {
                        // Idle branch: the menu repaints on every call, and any key other than the
                        // -10000 value drops menuState back to 10. That key is consumed here, so
                        // it does not also move the selection.
                        redrawFlag = true;
                        if (menuState == 160) {
                            playMusic(0);
                        }
                        int key = popKey();
                        if (key != -10000) {
                            menuState = 10;
                        }
                    }
                }

                if (draw) {
                    if (redrawFlag) {
                        redrawFlag = false;
                        drawBackground(g);
                        drawMenuItem(g, getText(3, 1, 0), 2, 1, 9, 0, 0x448843, 240, 14, 0, 64, true);
                        short rowY = 78;
                        int offset = drawMenuItem(g, "", 0, -1, 8, selected == 0 ? 2 : 1,
                                selected == 0 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                        drawGlyphString(g, getText(3, 1, 1), 120, offset + rowY, 0, 1);
                        if (selected == 0) {
                            animCounters[7] = rowY;
                        }
                        rowY = 108;
                        offset = drawMenuItem(g, "", 0, -1, 8, selected == 1 ? 2 : 1,
                                selected == 1 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                        drawGlyphString(g, getText(3, 1, 2), 120, offset + rowY, 0, 1);
                        if (selected == 1) {
                            animCounters[7] = rowY;
                        }
                        rowY = 138;
                        offset = drawMenuItem(g, "", 0, -1, 8, selected == 2 ? 2 : 1,
                                selected == 2 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                        drawGlyphString(g, getText(3, 1, 3), 120, offset + rowY, 0, 1);
                        if (selected == 2) {
                            animCounters[7] = rowY;
                        }
                        rowY = 168;
                        offset = drawMenuItem(g, "", 0, -1, 8, selected == 3 ? 2 : 1,
                                selected == 3 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                        drawGlyphString(g, getText(3, 1, 4), 120, offset + rowY, 0, 1);
                        if (selected == 3) {
                            animCounters[7] = rowY;
                        }
                        rowY = 198;
                        offset = drawMenuItem(g, "", 0, -1, 8, selected == 4 ? 2 : 1,
                                selected == 4 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                        // Row 4 shows text 6 and row 5 shows text 5, so the labels follow the
                        // screen order chosen above rather than the text order.
                        drawGlyphString(g, getText(3, 1, 6), 120, offset + rowY, 0, 1);
                        if (selected == 4) {
                            animCounters[7] = rowY;
                        }
                        rowY = 228;
                        offset = drawMenuItem(g, "", 0, -1, 8, selected == 5 ? 2 : 1,
                                selected == 5 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                        drawGlyphString(g, getText(3, 1, 5), 120, offset + rowY, 0, 1);
                        if (selected == 5) {
                            animCounters[7] = rowY;
                        }
                    }

                    drawSprite(g, 24, 4, animCounters[7] + 15 - 8, 5);
                    drawSprite(g, 24, 220, animCounters[7] + 15 - 8, 5);
                    advanceAnimation();
                    drawSprite(g, 3, animState[4], animState[5], animState[0] == 0 ? 3 : 1);
                    drawSprite(g, 3, animState[6], animState[7], animState[0] == 0 ? 2 : 0);
                }
                break;

            case 2: // ===== Mode select =====
                if (menuState == 1) {
                    selected = 0;
                    redrawFlag = true;
                } else {
                    switch (popKey()) {
                        case -7:
                            setScreen((byte) 1);
                            return;

                        case -6:
                        case 8:
                        case 53:
                            playMusic(2);
                            switch (selected) {
                                case 0:
                                    // selectedMode is what the two-way option screen (state 4)
                                    // reads when it is confirmed.
                                    selectedMode = selected;
                                    setScreen((byte) 3);
                                    return;
                                case 1:
                                    selectedMode = selected;
                                    setScreen((byte) 12);
                                    return;
                                case 2:
                                    selectedMode = selected;
                                    setScreen((byte) 12);
                                    return;
                                default:
                                    break;
                            }
                            break;

                        case 1:
                        case 2:
                        case 50:
                        case 52:
                            playMusic(1);
                            selected = (byte) (selected - 1);
                            if (selected < 0) {
                                selected = 2;
                            }
                            initLayout(false);
                            redrawFlag = true;
                            break;

                        case 5:
                        case 6:
                        case 54:
                        case 56:
                            playMusic(1);
                            selected = (byte) (selected + 1);
                            if (selected >= 3) {
                                selected = 0;
                            }
                            initLayout(false);
                            redrawFlag = true;
                            break;

                        default:
                            break;
                    }
                }

                if (draw) {
                    if (redrawFlag) {
                        redrawFlag = false;
                        drawBackground(g);
                        drawMenuItem(g, getText(3, 2, 0), 2, 1, 9, 0, 0x448843, 240, 14, 0, 94, true);
                        short rowY = 108;
                        int offset = drawMenuItem(g, "", 0, -1, 8, selected == 0 ? 2 : 1,
                                selected == 0 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                        drawGlyphString(g, getText(3, 2, 1), 120, offset + rowY, 0, 1);
                        if (selected == 0) {
                            animCounters[7] = rowY;
                        }
                        rowY = 138;
                        offset = drawMenuItem(g, "", 0, -1, 8, selected == 1 ? 2 : 1,
                                selected == 1 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                        drawGlyphString(g, getText(3, 2, 2), 120, offset + rowY, 0, 1);
                        if (selected == 1) {
                            animCounters[7] = rowY;
                        }
                        rowY = 168;
                        offset = drawMenuItem(g, "", 0, -1, 8, selected == 2 ? 2 : 1,
                                selected == 2 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                        drawGlyphString(g, getText(3, 2, 3), 120, offset + rowY, 0, 1);
                        if (selected == 2) {
                            animCounters[7] = rowY;
                        }
                    }
                    drawSprite(g, 24, 4, animCounters[7] + 15 - 8, 5);
                    drawSprite(g, 24, 220, animCounters[7] + 15 - 8, 5);
                    advanceAnimation();
                    drawSprite(g, 3, animState[4], animState[5], animState[0] == 0 ? 3 : 1);
                    drawSprite(g, 3, animState[6], animState[7], animState[0] == 0 ? 2 : 0);
                }
                break;

            case 3: // ===== New game / continue =====
                switch (menuState) {
                    case 1:
                        resetBar();
                        redrawFlag = true;
                        break;
                    case 2:
                        loadSettings();
                        // A loadTarget of -1 hides the second row and pins the selection at 0.
                        // Otherwise the second row is offered and preselected.
                        if (loadTarget == -1) {
                            selected = 0;
                        } else {
                            selected = 1;
                        }
                        redrawFlag = true;
                        break;
                    default:
                        switch (popKey()) {
                            case -7:
                                setScreen((byte) 1);
                                return;
                            case -6:
                            case 8:
                            case 53:
                                playMusic(2);
                                if (selected == 0) {
                                    // Row 0 clears loadTarget and sets loadTargetIsLevel. Row 1
                                    // keeps the current loadTarget and clears the flag. Both go on
                                    // to screen 12.
                                    loadTarget = -1;
                                    loadTargetIsLevel = true;
                                    setScreen((byte) 12);
                                } else {
                                    loadTargetIsLevel = false;
                                    setScreen((byte) 12);
                                }
                                return;
                            case 1:
                            case 2:
                            case 50:
                            case 52:
                                playMusic(1);
                                if (loadTarget == -1) {
                                    selected = 0;
                                } else {
                                    selected = (byte) (selected - 1);
                                    if (selected < 0) {
                                        selected = 1;
                                    }
                                }
                                initLayout(false);
                                redrawFlag = true;
                                break;
                            case 5:
                            case 6:
                            case 54:
                            case 56:
                                playMusic(1);
                                if (loadTarget == -1) {
                                    selected = 0;
                                } else {
                                    selected = (byte) (selected + 1);
                                    if (selected > 1) {
                                        selected = 0;
                                    }
                                }
                                initLayout(false);
                                redrawFlag = true;
                                break;
                            default:
                                break;
                        }
                        break;
                }

                if (draw) {
                    if (redrawFlag) {
                        redrawFlag = false;
                        switch (menuState) {
                            case 1:
                                drawProgressBar(g, 2, true, getText(4, 2, -1));
                                break;
                            default:
                                drawBackground(g);
                                drawMenuItem(g, getText(3, 3, 0), 2, 1, 9, 0, 0x448843, 240, 14, 0, 109, true);
                                short rowY = 123;
                                int offset = drawMenuItem(g, "", 0, -1, 8, selected == 0 ? 2 : 1,
                                        selected == 0 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                                drawGlyphString(g, getText(3, 3, 1), 120, offset + rowY, 0, 1);
                                if (selected == 0) {
                                    animCounters[7] = rowY;
                                }
                                if (loadTarget != -1) {
                                    rowY = 153;
                                    offset = drawMenuItem(g, "", 0, -1, 8, selected == 1 ? 2 : 1,
                                            selected == 1 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                                    drawGlyphString(g, getText(3, 3, 2), 120, offset + rowY, 0, 1);
                                    if (selected == 1) {
                                        animCounters[7] = rowY;
                                    }
                                }
                                break;
                        }
                    }

                    if (menuState > 1) {
                        drawSprite(g, 24, 4, animCounters[7] + 15 - 8, 5);
                        drawSprite(g, 24, 220, animCounters[7] + 15 - 8, 5);
                        advanceAnimation();
                        drawSprite(g, 3, animState[4], animState[5], animState[0] == 0 ? 3 : 1);
                        drawSprite(g, 3, animState[6], animState[7], animState[0] == 0 ? 2 : 0);
                    }
                }
                break;

            case 4: // ===== Two-way option =====
                if (menuState == 1) {
                    selected = 0;
                    redrawFlag = true;
                } else {
                    switch (popKey()) {
                        case -7:
                            setScreen((byte) 1);
                            return;

                        case -6:
                        case 8:
                        case 53:
                            playMusic(2);
                            if (selected == 0) {
                                useSecondOption = false;
                            } else {
                                useSecondOption = true;
                            }
                            // Every known mode goes to screen 12. Any other selectedMode value
                            // leaves the screen unchanged, and the key is still consumed.
                            switch (selectedMode) {
                                case 0:
                                    setScreen((byte) 12);
                                    break;
                                case 1:
                                    setScreen((byte) 12);
                                    break;
                                case 2:
                                    setScreen((byte) 12);
                                    break;
                                default:
                                    break;
                            }
                            break;

                        case 1:
                        case 2:
                        case 50:
                        case 52:
                            playMusic(1);
                            selected = (byte) (selected - 1);
                            if (selected < 0) {
                                selected = 1;
                            }
                            redrawFlag = true;
                            break;

                        case 5:
                        case 6:
                        case 54:
                        case 56:
                            playMusic(1);
                            selected = (byte) (selected + 1);
                            if (selected > 1) {
                                selected = 0;
                            }
                            redrawFlag = true;
                            break;

                        default:
                            break;
                    }
                }

                if (draw) {
                    if (redrawFlag) {
                        redrawFlag = false;
                        drawBackground(g);
                        drawMenuItem(g, getText(3, 4, 0), 2, 1, 9, 0, 0, 240, 14, 0, 109, true);
                        short rowY = 123;
                        int offset = drawMenuItem(g, "", 0, -1, 8, selected == 0 ? 2 : 1,
                                selected == 0 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                        drawGlyphString(g, getText(3, 4, 1), 120, offset + rowY, 0, 1);
                        if (selected == 0) {
                            animCounters[7] = rowY;
                        }
                        rowY = 153;
                        offset = drawMenuItem(g, "", 0, -1, 8, selected == 1 ? 2 : 1,
                                selected == 1 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                        drawGlyphString(g, getText(3, 4, 2), 120, offset + rowY, 0, 1);
                        if (selected == 1) {
                            animCounters[7] = rowY;
                        }
                    }

                    if (menuState > 1) {
                        drawSprite(g, 24, 4, animCounters[7] + 15 - 8, 5);
                        drawSprite(g, 24, 220, animCounters[7] + 15 - 8, 5);
                        advanceAnimation();
                        drawSprite(g, 3, animState[4], animState[5], animState[0] == 0 ? 3 : 1);
                        drawSprite(g, 3, animState[6], animState[7], animState[0] == 0 ? 2 : 0);
                    }
                }
                break;

            case 5: // ===== Paged text =====
                if (menuState == 1) {
                    redrawFlag = true;
                } else {
                    switch (popKey()) {
                        case -7:
                            restorePreviousScreen();
                            return;

                        case -6:
                        case 56:
                        case 8:
                        case 53:
                        case 6:
                        case 54:
                        case 5:
                            selected = (byte) (selected + 1);
                            // selected is the 0-based page, drawn from entry selected + 1 because
                            // entry 0 is the title. Stepping past the last page leaves. For
                            // example, with detailTable[5] of length 5, the pages are selected 0
                            // to 3, and stepping from 3 to 4 (length - 1) restores the previous
                            // screen.
                            if (selected >= (Texts.detailTable[5]).length - 1) {
                                playMusic(2);
                                restorePreviousScreen();
                                return;
                            }
                            playMusic(1);
                            redrawFlag = true;
                            break;

                        case 1:
                        case 2:
                        case 50:
                        case 52:
                            playMusic(1);
                            selected = (byte) (selected - 1);
                            if (selected < 0) {
                                selected = 0;
                            }
                            redrawFlag = true;
                            break;

                        default:
                            break;
                    }
                }

                if (draw) {
                    if (redrawFlag) {
                        redrawFlag = false;
                        drawBackground(g);
                        drawMenuItem(g, getText(3, 5, 0), 0, 1, 8, 0, 0x448843, 240, 30, 0, 0, true);
                        drawRowHighlight(g, 2, 10);

                        // Segments are "<dy>%<x>$<text>&"; x == -1 means wrapped text at the left margin.
                        String text = getText(3, 5, selected + 1);
                        int amp = text.indexOf("&");
                        if (amp == -1) {
                            drawWrappedText(g, text, 20, 96, 240, 2, 1, false);
                        } else {
                            // The first segment starts at 3/10 of the screen height; on a
                            // 320-pixel screen that is 96. Each segment's dy is added before it is
                            // drawn. For example, "12%-1$Hi&" draws wrapped text starting at y
                            // 108.
                            int y = 3 * (screenHeight / 10);
                            amp = text.indexOf("&");
                            while (amp != -1) {
                                // A segment without "%" or "$", or with non-numeric fields, makes
                                // substring or Integer.parseInt throw. Any text after the last "&"
                                // is never drawn.
                                y += Integer.parseInt(text.substring(0, text.indexOf("%")));
                                int x = Integer.parseInt(text.substring(text.indexOf("%") + 1, text.indexOf("$")));
                                if (x == -1) {
                                    // Wrapped segments continue from whatever y drawWrappedText
                                    // returns. Segments at a fixed x move down only 8 pixels.
                                    y = drawWrappedText(g, text.substring(text.indexOf("$") + 1, amp), 20, y, screenWidth, 2, 1, false);
                                } else {
                                    drawGlyphString(g, text.substring(text.indexOf("$") + 1, amp), x, y, 2, -1);
                                    y += 8;
                                }
                                text = text.substring(amp + 1, text.length());
                                amp = text.indexOf("&");
                            }
                        }
                    }

                    advanceAnimation();
                    drawSprite(g, 3, animState[4], animState[5], animState[0] == 0 ? 3 : 1);
                    drawSprite(g, 3, animState[6], animState[7], animState[0] == 0 ? 2 : 0);
                }
                break;

            case 6: // ===== Settings =====
                if (menuState == 1) {
                    redrawFlag = true;
                } else {
                    switch (popKey()) {
                        // Back leads to the in-game menu (13) while a world exists, and to the
                        // main menu otherwise.
                        case -7:
                            if (world == null) {
                                setScreen((byte) 1);
                            } else {
                                setScreen((byte) 13);
                            }
                            return;

                        case -6:
                        case 8:
                        case 53:
                            playMusic(2);
                            redrawFlag = true;
                            switch (selected) {
                                case 0:
                                    // Row 0 flips flags[0] in place. The return skips drawing, and
                                    // redrawFlag shows the new value on the next call.
                                    flags[0] = !flags[0];
                                    return;
                                case 1:
                                    setScreen((byte) 8);
                                    return;
                            }
                            return;

                        case 1:
                        case 2:
                        case 50:
                        case 52:
                            playMusic(1);
                            selected = (byte) (selected - 1);
                            if (selected < 0) {
                                selected = 1;
                            }
                            redrawFlag = true;
                            initLayout(false);
                            break;

                        case 5:
                        case 6:
                        case 54:
                        case 56:
                            playMusic(1);
                            selected = (byte) (selected + 1);
                            if (selected > 1) {
                                selected = 0;
                            }
                            redrawFlag = true;
                            initLayout(false);
                            break;

                        default:
                            break;
                    }
                }

                if (draw) {
                    if (redrawFlag) {
                        redrawFlag = false;
                        drawBackground(g);
                        drawMenuItem(g, getText(3, 6, 0), 2, 1, 9, 0, 0x448843, 240, 14, 0, 109, true);
                        short rowY = 123;
                        int offset = drawMenuItem(g, "", 0, -1, 8, selected == 0 ? 2 : 1,
                                selected == 0 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                        drawGlyphString(g, getText(3, 6, 3), 120, offset + rowY, 0, 1);
                        drawGlyphString(g, getText(3, 6, (flags[0]) ? 1 : 2), 236, offset + rowY, 2, 2);
                        if (selected == 0) {
                            animCounters[7] = rowY;
                        }
                        rowY = 153;
                        offset = drawMenuItem(g, "", 0, -1, 8, selected == 1 ? 2 : 1,
                                selected == 1 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                        drawGlyphString(g, getText(3, 6, 5), 120, offset + rowY, 0, 1);
                        if (optionOn) {
                            // Only the first two characters of each option label are shown in the
                            // right-hand column. A label shorter than two characters would make
                            // substring throw.
                            drawGlyphString(g, getText(2, 3, 1).substring(0, 2), 236, offset + rowY, 2, 2);
                        } else {
                            drawGlyphString(g, getText(2, 3, 2).substring(0, 2), 236, offset + rowY, 2, 2);
                        }
                        if (selected == 1) {
                            animCounters[7] = rowY;
                        }
                    }

                    // The settings screen draws only the left cursor.
                    drawSprite(g, 24, 4, animCounters[7] + 15 - 8, 5);
                    advanceAnimation();
                    drawSprite(g, 3, animState[4], animState[5], animState[0] == 0 ? 3 : 1);
                    drawSprite(g, 3, animState[6], animState[7], animState[0] == 0 ? 2 : 0);
                }
                break;

            // This screen loops on steps 1 and 2. Step 2 sets menuState back to 1, and the first
            // increment of the next call raises it to 2 again, so a key is polled on every call
            // while menuState is 1 during drawing. After the third accepted key, menuState is left
            // at 2, and the following calls run steps 3, 4 and 5 (saveState 1 to 6) before step 6
            // restores the previous screen.
            case 7: // ===== Key capture =====
                if (menuState == 1) {
                    redrawFlag = true;
                } else if (menuState == 2) {
                    menuState = 1;
                    int key = popKey();
                    if (key != -10000) {
                        // Digit keys are rejected, and each captured key must differ from the earlier ones.
                        switch (selected) {
                            case 0:
                                // These are the key codes 49 to 57 of '1' to '9'. Key 48, the code
                                // of '0', is not in the list and is accepted. A rejected key
                                // leaves selected unchanged, so the same prompt stays up.
                                if (key == 49 || key == 50 || key == 51 || key == 52 || key == 53
                                        || key == 54 || key == 55 || key == 56 || key == 57) {
                                    key = -10000;
                                } else {
                                    // coins, lives and level receive the three captured key codes
                                    // in turn.
                                    coins = key;
                                }
                                break;
                            case 1:
                                if (key == 49 || key == 50 || key == 51 || key == 52 || key == 53
                                        || key == 54 || key == 55 || key == 56 || key == 57) {
                                    key = -10000;
                                } else if (coins != key) {
                                    lives = key;
                                } else {
                                    key = -10000;
                                }
                                break;
                            case 2:
                                if (key == 49 || key == 50 || key == 51 || key == 52 || key == 53
                                        || key == 54 || key == 55 || key == 56 || key == 57) {
                                    key = -10000;
                                } else if (coins != key && lives != key) {
                                    level = key;
                                } else {
                                    key = -10000;
                                }
                                break;
                        }
                        if (key != -10000) {
                            selected = (byte) (selected + 1);
                            redrawFlag = true;
                            // The third accepted key ends capture. menuState 2 is raised to 3 on
                            // the next call, which starts saving.
                            if (selected > 2) {
                                menuState = 2;
                                resetBar();
                            }
                        }
                    }
                } else {
                    switch (menuState) {
                        case 3:
                            saveState(1);
                            saveState(2);
                            break;
                        case 4:
                            saveState(3);
                            saveState(4);
                            break;
                        case 5:
                            saveState(5);
                            saveState(6);
                            break;
                        default:
                            restorePreviousScreen();
                            return;
                    }
                }

                if (draw && redrawFlag) {
                    redrawFlag = false;
                    // At step 1 the prompt for the key being captured is shown. During the save
                    // steps the progress bar is shown.
                    if (menuState == 1) {
                        drawBackground(g);
                        drawMenuItem(g, getText(3, 7, 0), 2, 1, 9, 0, 0x448843, 240, 14, 0, 124, false);
                        drawMenuItem(g, getText(3, 7, selected + 1), 0, 1, 8, 1, 0xc7d962, 240, 30, 0, 138, false);
                    } else {
                        drawProgressBar(g, 4, true, getText(4, 3, -1));
                    }
                }
                break;

            case 8: // ===== Option toggle =====
                if (menuState == 1) {
                    redrawFlag = true;
                    selected = (byte) (optionOn ? 0 : 1);
                } else if (menuState == 2) {
                    // Same loop as the key capture screen: menuState goes back to 1 here and is
                    // raised to 2 on the next call, so a key is polled on every call.
                    menuState = 1;
                    switch (popKey()) {
                        case -7:
                            setScreen((byte) 6);
                            return;

                        case -6:
                        case 8:
                        case 53:
                            playMusic(2);
                            switch (selected) {
                                case 0:
                                    optionOn = true;
                                    break;
                                case 1:
                                    optionOn = false;
                                    break;
                            }
                            // Leaving menuState at 2 means the next call raises it to 3 and runs
                            // the save steps below. The return skips drawing for this call.
                            menuState = 2;
                            resetBar();
                            return;

                        case 1:
                        case 2:
                        case 50:
                        case 52:
                            playMusic(1);
                            selected = (byte) (selected - 1);
                            if (selected < 0) {
                                selected = 1;
                            }
                            redrawFlag = true;
                            initLayout(false);
                            break;

                        case 5:
                        case 6:
                        case 54:
                        case 56:
                            playMusic(1);
                            selected = (byte) (selected + 1);
                            if (selected > 1) {
                                selected = 0;
                            }
                            redrawFlag = true;
                            initLayout(false);
                            break;

                        default:
                            break;
                    }
                } else {
                    // Each save step repaints, so the progress bar shows during steps 3 to 5. Step
                    // 6 goes back to the settings screen.
                    redrawFlag = true;
                    switch (menuState) {
                        case 3:
                            saveState(1);
                            saveState(2);
                            break;
                        case 4:
                            saveState(3);
                            saveState(4);
                            break;
                        case 5:
                            saveState(5);
                            saveState(6);
                            break;
                        default:
                            setScreen((byte) 6);
                            return;
                    }
                }

                if (draw) {
                    if (redrawFlag) {
                        redrawFlag = false;
                        if (menuState == 1) {
                            drawBackground(g);
                            drawMenuItem(g, getText(2, 3, 0), 2, 1, 9, 0, 0x448843, 240, 14, 0, 14, true);
                            short rowY = 28;
                            int offset = drawMenuItem(g, "", 0, 1, 8, selected == 0 ? 2 : 1,
                                    selected == 0 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                            drawGlyphString(g, getText(2, 3, 1), 120, offset + rowY, 0, 1);
                            if (selected == 0) {
                                animCounters[7] = rowY;
                            }
                            rowY = 58;
                            offset = drawMenuItem(g, "", 0, 1, 8, selected == 1 ? 2 : 1,
                                    selected == 1 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                            drawGlyphString(g, getText(2, 3, 2), 120, offset + rowY, 0, 1);
                            if (selected == 1) {
                                animCounters[7] = rowY;
                            }
                            drawRowHighlight(g, 5, 10);
                            // The help line below the options follows the highlighted row: text 3
                            // for row 0, text 4 for row 1.
                            drawWrappedText(g, getText(2, 3, (selected == 0) ? 3 : 4), 20, 192, 240, 2, 1, false);
                        } else {
                            drawProgressBar(g, 4, true, getText(4, 3, -1));
                        }
                    }

                    if (menuState == 1) {
                        drawSprite(g, 24, 4, animCounters[7] + 15 - 8, 5);
                        drawSprite(g, 24, 220, animCounters[7] + 15 - 8, 5);
                        advanceAnimation();
                        drawSprite(g, 3, animState[4], animState[5], animState[0] == 0 ? 3 : 1);
                        drawSprite(g, 3, animState[6], animState[7], animState[0] == 0 ? 2 : 0);
                    }
                }
                break;

            case 9: // ===== Paged text with code entry =====
                if (menuState == 1) {
                    redrawFlag = true;
                    selected = 0;
                    clearKeys();
                } else {
                    int key = popKey();
                    switch (key) {
                        case -7:
                            playMusic(2);
                            setScreen((byte) 1);
                            return;

                        case -6:
                        case 56:
                        case 8:
                        case 53:
                        case 6:
                        case 54:
                        case 5:
                            if (codeEntered) {
                                playMusic(1);
                                selected = (byte) (selected + 1);
                                // The last three entries of detailTable[9] are the locked-screen
                                // texts drawn further down, and entry 0 is the title, so pages are
                                // entries 1 to length-4. For example, with length 10, selected
                                // runs 0 to 5, and stepping to 6 (10 - 1 - 3) leaves to the main
                                // menu.
                                if (selected >= (Texts.detailTable[9]).length - 1 - 3) {
                                    playMusic(2);
                                    setScreen((byte) 1);
                                    return;
                                }
                                playMusic(1);
                                redrawFlag = true;
                            } else {
                                // Before the code is entered, these keys do not turn pages. They
                                // cancel any partial sequence, and the select keys (-6, 8, 53) go
                                // back to the main menu.
                                if (events != null) {
                                    events.removeAllElements();
                                    events = null;
                                }
                                switch (key) {
                                    case -6:
                                    case 8:
                                    case 53:
                                        setScreen((byte) 1);
                                        return;
                                    default:
                                        break;
                                }
                            }
                            break;

                        case 1:
                        case 2:
                        case 50:
                        case 52:
                            if (codeEntered) {
                                playMusic(1);
                                selected = (byte) (selected - 1);
                                if (selected < 0) {
                                    selected = 0;
                                }
                                redrawFlag = true;
                            }
                            // Up keys also cancel a partial sequence, whether or not the code has
                            // been entered.
                            if (events != null) {
                                events.removeAllElements();
                                events = null;
                            }
                            break;

                        // The key sequence 1, 3, 7, 9, 0 unlocks the paged text.
                        case 48:
                        case 49:
                        case 51:
                        case 55:
                        case 57:
                            // Only 49 can start a sequence; the other keys of this group are
                            // ignored while events is null.
                            if (events == null) {
                                if (key == 49) {
                                    (events = new Vector()).addElement(new Integer(key));
                                }
                            } else {
                                // events.size() is how many keys of the sequence have matched so
                                // far. Any wrong key throws the whole sequence away, even a 49, so
                                // "1, 1, 3, ..." fails and the sequence must be started again with
                                // a fresh 1.
                                switch (events.size()) {
                                    case 1:
                                        if (key == 51) {
                                            events.addElement(new Integer(key));
                                        } else {
                                            events.removeAllElements();
                                            events = null;
                                        }
                                        break;
                                    case 2:
                                        if (key == 55) {
                                            events.addElement(new Integer(key));
                                        } else {
                                            events.removeAllElements();
                                            events = null;
                                        }
                                        break;
                                    case 3:
                                        if (key == 57) {
                                            events.addElement(new Integer(key));
                                        } else {
                                            events.removeAllElements();
                                            events = null;
                                        }
                                        break;
                                    case 4:
                                        if (key == 48) {
                                            playMusic(7);
                                            codeEntered = true;
                                            events.removeAllElements();
                                            events = null;
                                            redrawFlag = true;
                                        } else {
                                            events.removeAllElements();
                                            events = null;
                                        }
                                        break;
                                }
                            }
                            break;

                        default:
                            break;
                    }
                }

                if (draw) {
                    if (!codeEntered) {
                        if (redrawFlag) {
                            redrawFlag = false;
                            drawBackground(g);
                            drawMenuItem(g, getText(3, 9, 0), 0, 1, 8, 0, 0x448843, 240, 30, 0, 0, true);
                            // This page is laid out for a fixed 240 by 320 area at the screen
                            // offset, not the reported screen size.
                            g.setClip(offsetX, offsetY, 240, 320);
                            g.setColor(0x926d00);
                            g.fillRect(0 + offsetX, 31 + offsetY, 239, 288);
                            g.setColor(0xffffff);
                            g.drawRect(0 + offsetX, 31 + offsetY, 239, 288);
                            // The three locked-screen texts are always the last three entries of
                            // detailTable[9], whatever its length.
                            drawWrappedText(g, getText(3, 9, (Texts.detailTable[9].length - 3)), 20, 63, 240, 2, 1, true);
                            drawWrappedText(g, getText(3, 9, (Texts.detailTable[9].length - 2)), 20, 159, 240, 2, 1, true);
                            drawWrappedText(g, getText(3, 9, (Texts.detailTable[9].length - 1)), 20, 255, 240, 2, 1, true);
                        }
                    } else {
                        if (redrawFlag) {
                            redrawFlag = false;
                            drawBackground(g);
                            drawMenuItem(g, getText(3, 9, 0), 0, 1, 8, 0, 0x448843, 240, 30, 0, 0, true);
                            drawRowHighlight(g, 2, 10);
                            drawWrappedText(g, getText(3, 9, selected + 1), 20, 96, 240, 2, 1, false);
                        }

                        advanceAnimation();
                        drawSprite(g, 3, animState[4], animState[5], animState[0] == 0 ? 3 : 1);
                        drawSprite(g, 3, animState[6], animState[7], animState[0] == 0 ? 2 : 0);
                    }
                }
                break;

            case 10: // ===== Exit confirmation =====
                if (menuState == 1) {
                    redrawFlag = true;
                    clearKeys();
                } else {
                    switch (popKey()) {
                        case -7:
                            restorePreviousScreen();
                            return;

                        case -6:
                        case 8:
                        case 53:
                            playMusic(2);
                            // Row 0 ends the app through setScreen(-1); row 1 or back restores the
                            // previous screen.
                            if (selected == 0) {
                                setScreen((byte) -1);
                            } else {
                                restorePreviousScreen();
                            }
                            return;

                        case 1:
                        case 2:
                        case 50:
                        case 52:
                            playMusic(1);
                            selected = 0;
                            redrawFlag = true;
                            initLayout(false);
                            break;

                        case 5:
                        case 6:
                        case 54:
                        case 56:
                            playMusic(1);
                            selected = 1;
                            redrawFlag = true;
                            initLayout(false);
                            break;

                        default:
                            break;
                    }
                }

                if (draw) {
                    if (redrawFlag) {
                        redrawFlag = false;
                        drawBackground(g);
                        drawMenuItem(g, getText(3, 10, 0), 2, 1, 9, 0, 0x448843, 240, 14, 0, 109, true);
                        short rowY = 123;
                        int offset = drawMenuItem(g, "", 0, -1, 8, selected == 0 ? 2 : 1,
                                selected == 0 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                        drawGlyphString(g, getText(3, 10, 1), 120, offset + rowY, 0, 1);
                        if (selected == 0) {
                            animCounters[7] = rowY;
                        }
                        rowY = 153;
                        offset = drawMenuItem(g, "", 0, -1, 8, selected == 1 ? 2 : 1,
                                selected == 1 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                        drawGlyphString(g, getText(3, 10, 2), 120, offset + rowY, 0, 1);
                        if (selected == 1) {
                            animCounters[7] = rowY;
                        }
                    }

                    drawSprite(g, 24, 4, animCounters[7] + 15 - 8, 5);
                    drawSprite(g, 24, 220, animCounters[7] + 15 - 8, 5);
                    advanceAnimation();
                    drawSprite(g, 3, animState[4], animState[5], animState[0] == 0 ? 3 : 1);
                    drawSprite(g, 3, animState[6], animState[7], animState[0] == 0 ? 2 : 0);
                }
                break;

            case 11: // ===== Web link =====
                switch (menuState) {

                    case 1:
                        platformRequested = false;
                        platformRequested = true;
                        break;

                    case 2:
                        platformRequested = false;
                        redrawFlag = true;
                        try {
                            platformRequested = true;
                            redrawFlag = false;

                            // Build URL string, replacing "URL" placeholder fields
                            // with empty strings and concatenating.
                            String prefix = new String(getText(3, 11, 3));
                            String firstPart = new String(getText(3, 11, 4));
                            String partial = new StringBuffer(prefix).append(firstPart.equals("URL") ? "" : firstPart).toString();
                            String secondPart = new String(getText(3, 11, 5));
                            String url = new StringBuffer(partial).append(secondPart.equals("URL") ? "" : secondPart).toString();

                            // Under MIDP, platformRequest returns true when the MIDlet must exit
                            // before the request can be served, so only that case destroys the app
                            // below. A false result, a ConnectionNotFoundException or any other
                            // exception all leave platformRequested false, and the fallback page
                            // is drawn.
                            if (!((MIDlet) midlet).platformRequest(url)) {
                                platformRequested = false;
                            }
                        } catch (ConnectionNotFoundException ex) {
                            platformRequested = false;
                            redrawFlag = true;
                        } catch (Exception ex) {
                            platformRequested = false;
                            redrawFlag = true;
                        }

                        // state is set to -1 in both branches. On failure, the break still falls
                        // through to the drawing below, so the fallback page is drawn once with
                        // redrawFlag set.
                        if (platformRequested) {
                            state = -1;
                            midlet.destroyApp(true);
                            setScreen((byte) -1);
                            return;
                        } else {
                            state = -1;
                            redrawFlag = true;
                        }
                        break;

                    default:
                        // While a request is pending, no key is read. Either back key sets state
                        // to -1 without changing screens.
                        if (!platformRequested) {
                            switch (popKey()) {
                                case -7:
                                    state = -1;
                                    redrawFlag = true;
                                    return;
                                case -6:
                                case 8:
                                    state = -1;
                                    redrawFlag = true;
                                    return;
                            }
                        }
                        break;
                }

                if (draw && redrawFlag) {
                    redrawFlag = false;
                    redrawFlag = false;
                    drawBackground(g);
                    if (platformRequested) {
                        drawMenuItem(g, getText(3, 11, 0), 0, 1, 8, 0, 0x448843, 240, 30, 0, 0, false);
                        g.setColor(0x926d00);
                        // The panel starts 4 pixels below 2/10 of the height and ends 12 pixels
                        // above the bottom. For example, on a 320-pixel screen it runs from y 68
                        // for 240 pixels, to 308.
                        g.fillRect(2, 2 * (screenHeight / 10) + 4, screenWidth - 4,
                                screenHeight - ((2 * (screenHeight / 10)) + 16));
                        drawWrappedText(g, getText(3, 11, 1), 20, 3 * (screenHeight / 10), screenWidth, 2, 1, false);
                    } else {
                        drawMenuItem(g, getText(3, 11, 0), 0, 1, 8, 0, 0x448843, 240, 30, 0, 0, false);
                        g.setColor(0x926d00);
                        g.fillRect(2, 2 * (screenHeight / 10) + 4, screenWidth - 4,
                                screenHeight - ((2 * (screenHeight / 10)) + 16));
                        drawWrappedText(g, getText(3, 11, 2), 20, 3 * (screenHeight / 10) - 4, screenWidth, 2, 1, false);

                        drawTextAligned(g, getText(3, 11, 3), screenWidth / 2, 5 * (screenHeight / 10), 1);

                        String label = getText(3, 6, 4);
                        if (!label.equals("URL")) {
                            drawTextAligned(g, getText(3, 11, 4), screenWidth / 2, 7 * (screenHeight / 10), 1);
                        }

                        label = getText(3, 6, 5);
                        if (!label.equals("URL")) {
                            drawTextAligned(g, getText(3, 11, 5), screenWidth / 2, 9 * (screenHeight / 10), 1);
                        }
                    }
                }
                break;

            // This screen has no step-1 setup, so selected is used as it stands on entry. One
            // label is shown at a time, and the selection wraps over Texts.menuLabels. Only
            // entries 0 to 4 act on select.
            case 13: // ===== In-game menu =====
                switch (popKey()) {
                    case -6:
                    case 8:
                    case 53:
                        playMusic(2);
                        switch (selected) {
                            case 0:
                                redrawFlag = true;
                                setScreen((byte) 12);
                                clearKeys();
                                return;
                            case 1:
                                setScreen((byte) 6);
                                return;
                            case 2:
                                setScreen((byte) 5);
                                return;
                            case 3:
                                setScreen((byte) 0);
                                // With loadState at -2, the intro screen skips the sleeps and
                                // splash images and calls resetGame(true) at step 3, then goes to
                                // the main menu at step 7.
                                loadState = -2;
                                return;
                            case 4:
                                setScreen((byte) 10);
                                return;
                            default:
                                break;
                        }
                        break;

                    case 1:
                    case 2:
                    case 50:
                    case 52:
                        redrawFlag = true;
                        selected = (byte) (selected - 1);
                        if (selected < 0) {
                            // Wraps to the last label, so the range always follows the length of
                            // Texts.menuLabels.
                            selected = (byte) ((Texts.menuLabels).length - 1);
                        }
                        playMusic(1);
                        break;

                    case 5:
                    case 6:
                    case 54:
                    case 56:
                        redrawFlag = true;
                        selected = (byte) (selected + 1);
                        if (selected >= (Texts.menuLabels).length) {
                            selected = 0;
                        }
                        playMusic(1);
                        break;

                    default:
                        break;
                }

                if (draw) {
                    if (redrawFlag) {
                        redrawFlag = false;
                        drawBackground(g);
                        drawMenuItem(g, getText(1, selected, -1), 0, 1, 8, 0, 0x448843, 240, 30, 0, 146, true);
                    }
                    advanceAnimation();
                    drawSprite(g, 3, animState[4], animState[5], animState[0] == 0 ? 3 : 1);
                    drawSprite(g, 3, animState[6], animState[7], animState[0] == 0 ? 2 : 0);
                }
                break;

            default:
                break;
        }

        // HUD overlay pass. Screens that returned earlier skip it for that call. The intro shows
        // the top HUD only from step 8, the in-game menu shows only the top HUD, key capture shows
        // none, and every other screen shows both once menuState is above 0.
        switch (state) {
            case 0:
                if (menuState > 7) {
                    drawHudTop(g);
                }
                return;
            case 13:
                if (menuState > 0) {
                    drawHudTop(g);
                }
                return;
            case 7:
                return;
            default:
                if (menuState > 0) {
                    drawHudTop(g);
                    drawHudRight(g);
                }
                return;
        }
    }
}
