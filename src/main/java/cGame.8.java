import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public class cGame extends Canvas implements Runnable, PlayerListener {

    static int frame = 0;
    static boolean needsRedraw = true;
    private static byte state;
    private static byte menuState = 0;
    static byte level2;
    private static byte selected = 0;
    static short screenWidth = -1, offsetX, offsetY;
    static Point2D position;
    private static int keyCount;
    static Image[] images;
    private static short[] animState;
    private static byte bonusA, bonusB;

    /**
     * Runs one frame of the picture selection menu: returns the chosen index on confirm and -1
     * otherwise. Only when level2 is 21 can the choice be moved, and it wraps at both ends.
     */
    private static int drawSelectionMenu(Graphics paramGraphics, boolean paramBoolean) {
        if (menuState == 1) {
            // first entry: start from the entry after the last chosen one
            if (bonusA == -1) {
                selected = 0;
            } else if (level2 == 21) {
                // With 5 entries in Texts.infoTable[6] and bonusA 4, this gives 5, which wraps to
                // 0.
                selected = (byte) (bonusA + 1);
                if (selected >= Texts.infoTable[6].length) {
                    selected = 0;
                }
            } else {
                selected = bonusA;
            }
            needsRedraw = true;
        } else {
            // popKey takes at most one key per call, so each frame reacts to a single press.
            switch (popKey()) {
                case -7:
                    if (level2 == 21) {
                        // Clearing bonusA makes the next entry into this menu start at 0.
                        bonusA = -1;
                    }
                    menuState = 2;
                    setGameState((byte) 2);
                    return -1;
                case -6:
                case 8:
                case 53:
                    playMusic(2);
                    menuState = 0;
                    return selected;
                case 1:
                case 2:
                case 50:
                case 52:
                    if (level2 == 21) {
                        playMusic(1);
                        selected--;
                        if (selected < 0) {
                            selected = (byte) (Texts.infoTable[6].length - 1);
                        }
                        needsRedraw = true;
                        // initLayout(false) runs after every move so the layout follows the new
                        // entry.
                        initLayout(false);
                    }
                    break;
                case 5:
                case 6:
                case 54:
                case 56:
                    if (level2 == 21) {
                        playMusic(1);
                        selected++;
                        if (selected >= Texts.infoTable[6].length) {
                            selected = 0;
                        }
                        needsRedraw = true;
                        initLayout(false);
                    }
                    break;
            }
        }
        // Keys are handled even when paramBoolean is false; only drawing depends on it.
        if (paramBoolean) {
            if (needsRedraw) {
                needsRedraw = false;
                drawBackground(paramGraphics);
                drawMenuItem(paramGraphics, getText(8, 0, 0), 0, 1, 8, 0, 4491331, 240, 30, 0, 0, true);
                // Centres image 31 on the 240-px-wide screen: a width of 200 gives i = 20.
                int i = 120 - (images[31].getWidth() >> 1);
                int j = 160 - (images[31].getHeight() >> 1);
                paramGraphics.setColor(7747084);
                // The caption bar sits 24 px above the picture and is 16 px high; the outline is 1
                // px smaller to stay inside it.
                paramGraphics.fillRect(offsetX, j - 4 - 20 + offsetY, 240, 16);
                paramGraphics.setColor(16777215);
                paramGraphics.drawRect(offsetX, j - 4 - 20 + offsetY, 239, 15);
                drawTextAligned(paramGraphics, getText(7, selected, -1), 120, j - 20, 0, 1);
                drawSprite(paramGraphics, 31, 0, 0, 0);
                int k = i + images[31].getHeight() / 4;
                int m = j + 12 + 107;
                paramGraphics.setColor(7747084);
                paramGraphics.fillRect(offsetX, m - 2 + offsetY, 240, 25);
                System.out.println(240);
                paramGraphics.setColor(16777215);
                paramGraphics.drawRect(offsetX, m - 2 + offsetY, 239, 24);
                drawTextAligned(paramGraphics, getText(8, 0, 2), k + 5, m, 2, -1);
                int n = measureMetric(getText(8, 0, 2), 5);
                drawTextAligned(paramGraphics, getText(8, 0, 3), k + 5, m + 12, 2, -1);
                int i1 = measureMetric(getText(8, 0, 3), 5);
                // Both values start at k + n + 15, with n the larger of the two label measures, so
                // the two value lines share one column.
                if (n < i1) {
                    n = i1;
                }
                // Each entry owns two texts: entry 3 uses items 6 and 7.
                drawTextAligned(paramGraphics, getText(8, 4, selected << 1), k + n + 15, m, 2, -1);
                drawTextAligned(paramGraphics, getText(8, 4, (selected << 1) + 1), k + n + 15, m + 14, 2, -1);
                // red marker around the selected entry's point on the picture
                paramGraphics.setColor(16711680);
                // markerOffsets holds x,y pairs. x is used as given, but y is added to the picture
                // top j.
                paramGraphics.drawRect(Define.markerOffsets[(selected << 1)] - 10 + offsetX, j + Define.markerOffsets[(selected << 1) + 1] - 10 + offsetY, 20, 20);
                // A second box 1 px further out makes the marker outline 2 px thick.
                paramGraphics.drawRect(Define.markerOffsets[(selected << 1)] - 10 - 1 + offsetX, j + Define.markerOffsets[(selected << 1) + 1] - 10 - 1 + offsetY, 22, 22);
            }
            // The animated sprites are drawn on every drawing frame, not only when needsRedraw is
            // set.
            if (level2 == 21) {
                advanceAnimation();
                drawSprite(paramGraphics, 3, animState[4], animState[5], animState[0] == 0 ? 3 : 1);
                drawSprite(paramGraphics, 3, animState[6], animState[7], animState[0] == 0 ? 2 : 0);
            }
        }
        return -1;
    }

    private static int drawSettingsMenu(Graphics paramGraphics, boolean paramBoolean) {
        if (menuState == 1) {
            // first entry: start from the entry after the last chosen one
            if (bonusB == -1) {
                selected = 0;
            } else if (state == 23) {
                selected = (byte) (bonusB + 1);
                // The last entry of Texts.infoTable[5] is never selectable. With length 7,
                // selected runs 0..5.
                if (selected >= Texts.infoTable[5].length - 1) {
                    selected = 0;
                }
            } else {
                selected = bonusB;
            }
            needsRedraw = true;
        } else {
            switch (popKey()) {
                // Going back leads to state 21 when level2 is 23 and to state 22 otherwise.
                case -7:
                    if (level2 == 23) {
                        bonusB = -1;
                        setGameState((byte) 21);
                    } else {
                        setGameState((byte) 22);
                    }
                    menuState = 0;
                    return -1;
                case -6:
                case 8:
                case 53:
                    playMusic(2);
                    menuState = 0;
                    return selected;
                case 1:
                case 2:
                case 50:
                case 52:
                    if (level2 == 23) {
                        playMusic(1);
                        selected--;
                        if (selected < 0) {
                            selected = (byte) (Texts.infoTable[5].length - 2);
                        }
                        needsRedraw = true;
                        initLayout(false);
                    }
                    break;
                case 5:
                case 6:
                case 54:
                case 56:
                    if (level2 == 23) {
                        playMusic(1);
                        selected++;
                        if (selected >= Texts.infoTable[5].length - 1) {
                            selected = 0;
                        }
                        needsRedraw = true;
                        initLayout(false);
                    }
                    break;
            }
        }
        if (paramBoolean) {
            if (needsRedraw) {
                needsRedraw = false;
                drawBackground(paramGraphics);
                drawMenuItem(paramGraphics, getText(2, 5, 0), 0, 1, 8, 0, 4491331, 240, 30, 0, 0, true);
                int i = 120 - (images[32].getWidth() >> 1);
                int j = 160 - (images[32].getHeight() >> 1);
                paramGraphics.setColor(7747084);
                paramGraphics.fillRect(offsetX, j - 4 - 20 + offsetY, 240, 16);
                paramGraphics.setColor(16777215);
                paramGraphics.drawRect(offsetX, j - 4 - 20 + offsetY, 239, 15);
                // Text 0 of this group is the heading drawn above, so entry n shows text n + 1.
                drawTextAligned(paramGraphics, getText(2, 5, selected + 1), 120, j - 20, 0, 1);
                drawSprite(paramGraphics, 32, 0, 0, 0);
                // frame around the selected tile
                paramGraphics.setColor(3340053);
                // tileOffsets holds x,y pairs relative to the picture's top-left corner (i, j).
                // Width 59 and height 44 draw a 60x45 outline, and the second one is 1 px larger
                // on each side.
                paramGraphics.drawRect(i + Define.tileOffsets[(selected << 1)] + offsetX, j + Define.tileOffsets[(selected << 1) + 1] + offsetY, 59, 44);
                paramGraphics.drawRect(i + Define.tileOffsets[(selected << 1)] - 1 + offsetX, j + Define.tileOffsets[(selected << 1) + 1] - 1 + offsetY, 61, 46);
            }
            if (level2 == 23) {
                advanceAnimation();
                drawSprite(paramGraphics, 3, animState[4], animState[5], animState[0] == 0 ? 3 : 1);
                drawSprite(paramGraphics, 3, animState[6], animState[7], animState[0] == 0 ? 2 : 0);
            }
        }
        return -1;
    }

    /**
     * Draws two 6-px red dots with a black shadow 1 px down-right. The shadow is painted first so
     * red stays on top. Each dot's right edge sits on a third of paramShort2: a width of 90 puts
     * the dots at x+24 and x+54.
     */
    private static void drawDotPair(Graphics paramGraphics, int paramInt1, int paramInt2, short paramShort1, short paramShort2) {
        paramGraphics.setColor(0);
        // The division truncates before the multiply, so a width of 100 gives 33 and 66.
        paramGraphics.fillArc(paramInt1 + paramShort2 / 3 - 6 + 1, paramInt2 - 6 + 1, 6, 6, 0, 360);
        paramGraphics.fillArc(paramInt1 + 2 * (paramShort2 / 3) - 6 + 1, paramInt2 - 6 + 1, 6, 6, 0, 360);
        paramGraphics.setColor(16711680);
        paramGraphics.fillArc(paramInt1 + paramShort2 / 3 - 6, paramInt2 - 6, 6, 6, 0, 360);
        paramGraphics.fillArc(paramInt1 + 2 * (paramShort2 / 3) - 6, paramInt2 - 6, 6, 6, 0, 360);
    }

    /**
     * Same as drawDotPair but at quarters: a width of 100 gives 25, 50 and 75.
     */
    private static void drawDotTriple(Graphics paramGraphics, int paramInt1, int paramInt2, short paramShort1, short paramShort2) {
        paramGraphics.setColor(0);
        paramGraphics.fillArc(paramInt1 + paramShort2 / 4 - 6 + 1, paramInt2 - 6 + 1, 6, 6, 0, 360);
        paramGraphics.fillArc(paramInt1 + 2 * (paramShort2 / 4) - 6 + 1, paramInt2 - 6 + 1, 6, 6, 0, 360);
        paramGraphics.fillArc(paramInt1 + 3 * (paramShort2 / 4) - 6 + 1, paramInt2 - 6 + 1, 6, 6, 0, 360);
        paramGraphics.setColor(16711680);
        paramGraphics.fillArc(paramInt1 + paramShort2 / 4 - 6, paramInt2 - 6, 6, 6, 0, 360);
        paramGraphics.fillArc(paramInt1 + 2 * (paramShort2 / 4) - 6, paramInt2 - 6, 6, 6, 0, 360);
        paramGraphics.fillArc(paramInt1 + 3 * (paramShort2 / 4) - 6, paramInt2 - 6, 6, 6, 0, 360);
    }

    /**
     * Odd eighths put one dot in each of four equal slots: a width of 80 gives 10, 30, 50 and 70.
     */
    private static void drawDotQuad(Graphics paramGraphics, int paramInt1, int paramInt2, short paramShort1, short paramShort2) {
        paramGraphics.setColor(0);
        paramGraphics.fillArc(paramInt1 + paramShort2 / 8 - 6 + 1, paramInt2 - 6 + 1, 6, 6, 0, 360);
        paramGraphics.fillArc(paramInt1 + 3 * (paramShort2 / 8) - 6 + 1, paramInt2 - 6 + 1, 6, 6, 0, 360);
        paramGraphics.fillArc(paramInt1 + 5 * (paramShort2 / 8) - 6 + 1, paramInt2 - 6 + 1, 6, 6, 0, 360);
        paramGraphics.fillArc(paramInt1 + 7 * (paramShort2 / 8) - 6 + 1, paramInt2 - 6 + 1, 6, 6, 0, 360);
        paramGraphics.setColor(16711680);
        paramGraphics.fillArc(paramInt1 + paramShort2 / 8 - 6, paramInt2 - 6, 6, 6, 0, 360);
        paramGraphics.fillArc(paramInt1 + 3 * (paramShort2 / 8) - 6, paramInt2 - 6, 6, 6, 0, 360);
        paramGraphics.fillArc(paramInt1 + 5 * (paramShort2 / 8) - 6, paramInt2 - 6, 6, 6, 0, 360);
        paramGraphics.fillArc(paramInt1 + 7 * (paramShort2 / 8) - 6, paramInt2 - 6, 6, 6, 0, 360);
    }

    /**
     * The cast to T is unchecked, so any Throwable, checked or not, leaves without a throws
     * clause. The return type lets callers write "throw rethrow(e)" to end a branch.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
