import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class cGame extends Canvas implements Runnable, PlayerListener {

    private static byte state;
    private static byte mode;

    static byte level2;
    static Point2D position;
    private static boolean[] flags;
    static Image[] images;

    private static Player midiPlayer;
    private static int currentTrack = -1;
    static boolean needsRedraw = true;

    private static byte menuState = 0;
    private static byte selected = 0;

    static short screenWidth = -1;
    static short screenHeight = -1;
    static short offsetX;
    static short offsetY;

    static short animSpeed;
    private static short elapsed;

    static cObject player;

    private static short[] animCounters;
    private static short[] animState;

    private static byte eventType = 0;
    private static short barFill = 0;
    private static short barStep = -1;
    private static short barMax = -1;
    private static String statusText = "";
    private static cGame instance;

    static void playMusic(int track) {
        try {
            // Music is off unless flags[0] is set, and the current track then keeps its state.
            if (!flags[0]) {
                return;
            }
            if (currentTrack != track) {
                if (midiPlayer != null) {
                    midiPlayer.stop();
                    midiPlayer.close();
                    midiPlayer = null;
                    System.gc();
                }
                // Each track is loaded from /res/s<track>.mid; any failure is swallowed, so
                // currentTrack and eventType keep their old values.
                midiPlayer = Manager.createPlayer("m".getClass().getResourceAsStream("/res/s" + track + ".mid"), "audio/midi");
                midiPlayer.realize();
                midiPlayer.addPlayerListener(instance);
            } else {
                midiPlayer.stop();
            }
            midiPlayer.start();
            currentTrack = track;
            eventType = 1;
        } catch (Exception ex) {
        }
    }

    @Override
    public void playerUpdate(Player player, String event, Object data) {
        // Tracks 7 and 8 leave eventType at 1 after they stop or end; other tracks clear it.
        if ((event == PlayerListener.STOPPED || event == PlayerListener.END_OF_MEDIA) && (currentTrack != 7 && currentTrack != 8)) {
            eventType = 0;
        }
    }

    /**
     * animState[2] builds up animSpeed each call, and every animState[3] units the frame
     * animState[0] advances, wrapping at animState[1]. After a reset (500, 2) with animSpeed 50,
     * the frame flips every 10 calls.
     */
    private static void advanceAnimation() {
        animState[2] += animSpeed;
        if (animState[2] >= animState[3]) {
            animState[2] = 0;
            animState[0]++;
            if (animState[0] >= animState[1]) {
                animState[0] = 0;
            }
        }
    }

    private static void initLayout(boolean reset) {
        animCounters[0] = 0;
        animCounters[1] = 4;
        animCounters[2] = 0;
        animCounters[3] = 120;
        animCounters[4] = 0;
        animCounters[5] = 2;
        animCounters[6] = 0;
        animCounters[7] = 0;
        if (reset) {
            animState[0] = 0;
            animState[1] = 2;
            animState[2] = 0;
            animState[3] = 500;
            animState[4] = 0;
            animState[5] = 0;
            animState[6] = 0;
            animState[7] = 0;
        }
    }

    private static void setScreen(byte screen) {
        needsRedraw = true;
        // Only one screen of history is kept, so a second setScreen overwrites the screen that
        // restorePreviousScreen would return to.
        mode = state;
        state = screen;
        menuState = 0;
        selected = 0;
        elapsed = 0;
        initLayout(true);
    }

    private static void restorePreviousScreen() {
        needsRedraw = true;
        state = mode;
        menuState = 0;
        selected = 0;
        elapsed = 0;
        initLayout(true);
    }

    private static void resetBar() {
        barFill = 0;
        barStep = -1;
        barMax = -1;
    }

    private static void drawProgressBar(Graphics g, int time, boolean flag, String text) {
        g.setClip(0, 0, screenWidth, screenHeight);
        // Set up once per bar; resetBar must run before another bar starts. time should be 1 to
        // 220: 44 gives a step of 5 per call, and above 220 the step is 0.
        if (barMax == -1 && barStep == -1 || barMax < 0) {
            barFill = 0;
            barMax = 220;
            barStep = (short) (220 / time);
        }
        g.setColor(628690);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (state == 0 && menuState == 1) {
            g.setColor(16777215);
            g.drawString(text, offsetX + 120 - 20, offsetY + 280, 20);
        } else {
            drawGlyphString(g, text, 120, 280, 0, 1);
        }
        g.setColor(9596160);
        g.drawRect(10 + offsetX, 300 + offsetY, 220, 10);
        {
            barFill += barStep;
            g.fillRect(12 + offsetX, 303 + offsetY, barFill - 3, 5);
        }
    }

    // Returns the vertical text offset inside the item box.
    private static int drawMenuItem(Graphics g, String text, int fontKind, int hAlign, int imageIndex, int imageAlign, int fillColor, int unused, int height, int boxY, int top, boolean withArrows) {
        statusText = text;
        g.setClip(offsetX, offsetY, 240, 320);
        if (images[imageIndex] != null) {
            drawSprite(g, imageIndex, 0, top, imageAlign);
        } else {
            g.setColor(fillColor);
            g.fillRect(offsetX, offsetY + top, 240, height);
            g.setColor(0);
            g.drawRect(offsetX, offsetY + top, 240, height);
        }
        int textY = -1;
        switch (fontKind) {
            case 0:
                // Centres text of height 8 (font 0) or 5 (fonts 1, 2), rounding up: height 21 with
                // font 0 gives 13 / 2 = 6, then 7. Any other fontKind returns -1.
                textY = (height - 8) / 2;
                if ((height - 8) % 2 == 1) {
                    textY++;
                }
                break;
            case 1:
            case 2:
                textY = (height - 5) / 2;
                if ((height - 5) % 2 == 1) {
                    textY++;
                }
                break;
        }
        if (text.length() > 0) {
            switch (hAlign) {
                case 0:
                    drawGlyphString(g, text, 0, top + textY, fontKind, hAlign);
                    break;
                case 1:
                    drawGlyphString(g, text, 120, top + textY, fontKind, hAlign);
                    break;
                case 2:
                    drawGlyphString(g, text, 240, top + textY, fontKind, hAlign);
                    break;
            }
        }
        if (withArrows) {
            // Without images[3] the arrows are drawn as glyphs. Otherwise only their positions go
            // into animState[4..7], at x 0 and 208.
            if (images[3] == null) {
                drawGlyphString(g, "<", 4, top + textY, fontKind, -1);
                drawGlyphString(g, ">", 230, top + textY, fontKind, -1);
            } else {
                short half = (short) (height / 2);
                if (height % 2 == 1) {
                    half = (short) (half + 1);
                }
                short offset = (short) (half - 16);
                animState[4] = 0;
                animState[5] = (short) (top + offset);
                animState[6] = 208;
                animState[7] = (short) (top + offset);
            }
        }
        return textY;
    }

}
