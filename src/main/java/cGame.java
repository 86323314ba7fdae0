import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Canvas that drives the game loop, holds all game state in static fields and loads stored
 * settings.
 */
public class cGame extends Canvas implements Runnable, PlayerListener {
   private static Copaamerica midlet;
   private static cGame instance;
   private static byte state;
   private static byte previousState;
   static byte gameState;
   private static byte loadState = 0;
   static Point2D camera;
   private static Random random = null;
   private static RecordStore recordStore = null;
   private static boolean[] flags;
   private static int heldKey;
   private static int[] keyQueue;
   private static int keyCount;
   private static int setupKey1;
   private static int setupKey2;
   private static int setupKey3;
   private static byte[] gridFontWidths = new byte[]{6, 5, 6, 5, 5, 4, 6, 5, 4, 5, 6, 4, 6, 5, 5, 7, 5, 7, 5, 6, 6, 5, 6, 6, 6, 6, 6, 5, 5, 4, 4, 4, 4, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 5, 5, 5, 5, 5, 6};
   private static byte[] stripFontWidths = new byte[]{9, 8, 9, 9, 9, 8, 9, 10, 7, 8, 9, 8, 12, 10, 10, 9, 8, 9, 9, 7, 9, 9, 9, 13, 10, 9, 7, 7, 7, 5, 5, 5, 5, 7, 8, 7, 8, 7, 7, 8, 7, 7, 8, 5, 7, 7, 7, 5, 8};
   private static byte[] advances = new byte[]{6, 6, 6, 6, 6, 6, 6, 6, 3, 6, 6, 6, 9, 6, 6, 6, 6, 6, 6, 5, 6, 6, 9, 6, 6, 5, 3, 9, 9, 9, 9, 10, 9, 10, 9, 10, 6, 5, 3, 7, 7, 3, 3, 8, 6};
   private static byte[] largeFontWidths = new byte[]{14, 13, 14, 13, 14, 13, 14, 13, 4, 9, 14, 13, 21, 13, 14, 13, 14, 14, 13, 13, 14, 13, 21, 12, 13, 13, 4, 12, 11, 12, 12, 13, 12, 14, 13, 14, 10, 11, 4, 7};
   private static byte[][] kitPalettes = new byte[][]{
      {0, 0, 0, -23, -89, 88, 122, 33, 50, 71, 29, 0, 23, 124, 37, 13, 92, 33, -120, 5, 30, -79, 103, 47, 122, 33, 50, 122, 33, 50, 2, 10, 15, 122, 33, 50, 122, 33, 50, 122, 33, 50, 122, 33, 50, 122, 33, 50, 122, 33, 50, 122, 33, 50, 122, 33, 50, -99, -22, -15, 12, 27, 36, 96, 75, -54, 2},
      {0, 0, 0, -23, -89, 88, -1, -1, -1, 71, 29, 0, 23, 124, 37, 13, 92, 33, -58, 9, 44, -79, 103, 47, -58, 9, 44, -58, 9, 44, 2, 10, 15, -58, 9, 44, -1, -1, -1, -58, 9, 44, -1, -1, -1, -58, 9, 44, -58, 9, 44, 122, 33, 50, 122, 33, 50, -99, -22, -15, 12, 27, 36, 80, 120, -103, 68},
      {0, 0, 0, -23, -89, 88, -58, 9, 44, 71, 29, 0, 23, 124, 37, 13, 92, 33, -41, 7, 46, -79, 103, 47, -41, 7, 46, -41, 7, 46, 2, 10, 15, -58, 9, 44, -58, 9, 44, -58, 9, 44, -58, 9, 44, -58, 9, 44, -58, 9, 44, 122, 33, 50, 122, 33, 50, -99, -22, -15, 12, 27, 36, -95, -28, -48, -16},
      {0, 0, 0, -23, -89, 88, -1, -1, -1, 71, 29, 0, 23, 124, 37, 13, 92, 33, 126, 5, 28, -79, 103, 47, 126, 5, 28, 126, 5, 28, 2, 10, 15, 126, 5, 28, -1, -1, -1, 126, 5, 28, -1, -1, -1, 126, 5, 28, 126, 5, 28, 122, 33, 50, 122, 33, 50, -99, -22, -15, 12, 27, 36, 43, 113, 20, 127},
      {0, 0, 0, -23, -89, 88, -1, -1, -1, 71, 29, 0, 23, 124, 37, 13, 92, 33, -13, 63, 97, -13, 63, 97, -13, 63, 97, -13, 63, 97, 2, 10, 15, -13, 63, 97, -1, -1, -1, -13, 63, 97, -1, -1, -1, -1, -1, -1, -1, -1, -1, 122, 33, 50, 122, 33, 50, -99, -22, -15, 12, 27, 36, -61, -57, 1, -16},
      {0, 0, 0, -23, -89, 88, 0, 0, 0, 71, 29, 0, 23, 124, 37, 13, 92, 33, -1, -1, -1, -13, 63, 97, -1, -1, -1, -1, -1, -1, 2, 10, 15, -1, -1, -1, 0, 0, 0, -1, -1, -1, 0, 0, 0, -1, -1, -1, -1, -1, -1, 122, 33, 50, 122, 33, 50, -99, -22, -15, 12, 27, 36, -22, 25, -53, 113},
      {0, 0, 0, -23, -89, 88, -52, 0, 0, 71, 29, 0, 23, 124, 37, 13, 92, 33, -1, -1, -1, -13, 63, 97, -1, -1, -1, -1, -1, -1, 2, 10, 15, -1, -1, -1, -41, 7, 46, -1, -1, -1, -41, 7, 46, -58, 9, 44, -52, 0, 0, 122, 33, 50, 122, 33, 50, -99, -22, -15, 12, 27, 36, -118, 72, -77, -107},
      {0, 0, 0, -23, -89, 88, -1, -1, -1, 71, 29, 0, 23, 124, 37, 13, 92, 33, -52, 0, 0, -13, 63, 97, -52, 0, 0, -52, 0, 0, 2, 10, 15, -52, 0, 0, -1, -1, -1, -52, 0, 0, -1, -1, -1, 5, 23, -99, 5, 23, -99, 122, 33, 50, 122, 33, 50, -99, -22, -15, 12, 27, 36, -5, 102, 32, -51},
      {0, 0, 0, -23, -89, 88, 5, 23, -99, 71, 29, 0, 23, 124, 37, 13, 92, 33, 5, 23, -99, -13, 63, 97, 5, 23, -99, 5, 23, -99, 2, 10, 15, 5, 23, -99, 5, 23, -99, 5, 23, -99, 5, 23, -99, -52, 0, 0, -52, 0, 0, 122, 33, 50, 122, 33, 50, -99, -22, -15, 12, 27, 36, -34, -32, 16, -104},
      {0, 0, 0, -23, -89, 88, -1, -1, -1, 71, 29, 0, 23, 124, 37, 13, 92, 33, 5, 23, -99, -13, 63, 97, 5, 23, -99, 5, 23, -99, 2, 10, 15, 5, 23, -99, -1, -1, -1, 5, 23, -99, -1, -1, -1, 5, 23, -99, 5, 23, -99, 122, 33, 50, 122, 33, 50, -99, -22, -15, 12, 27, 36, -91, -41, -49, -60},
      {0, 0, 0, -23, -89, 88, -1, -1, -1, 71, 29, 0, 23, 124, 37, 13, 92, 33, -1, -82, 0, -13, 63, 97, -1, -82, 0, -1, -82, 0, 2, 10, 15, -1, -82, 0, -1, -1, -1, -1, -82, 0, -1, -1, -1, 5, 23, -99, 5, 23, -99, 122, 33, 50, 122, 33, 50, -99, -22, -15, 12, 27, 36, 62, 2, 101, -53},
      {0, 0, 0, -23, -89, 88, -19, -32, 30, 71, 29, 0, 23, 124, 37, 13, 92, 33, -19, -32, 30, -13, 63, 97, -19, -32, 30, -19, -32, 30, 2, 10, 15, -19, -32, 30, -19, -32, 30, -19, -32, 30, -19, -32, 30, -19, -32, 30, -19, -32, 30, 122, 33, 50, 122, 33, 50, -99, -22, -15, 12, 27, 36, 80, -51, 23, -113},
      {0, 0, 0, -23, -89, 88, 30, -106, -19, 71, 29, 0, 23, 124, 37, 13, 92, 33, 30, -106, -19, -13, 63, 97, 30, -106, -19, 30, -106, -19, 2, 10, 15, 30, -106, -19, 30, -106, -19, 30, -106, -19, 30, -106, -19, 30, -106, -19, 30, -106, -19, 122, 33, 50, 122, 33, 50, -99, -22, -15, 12, 27, 36, -107, -4, -45, 45},
      {0, 0, 0, -23, -89, 88, 5, 5, -92, 71, 29, 0, 23, 124, 37, 13, 92, 33, -52, 0, 0, -13, 63, 97, -52, 0, 0, -52, 0, 0, 2, 10, 15, -52, 0, 0, 5, 5, -92, -52, 0, 0, 5, 5, -92, 5, 5, -92, 5, 5, -92, 122, 33, 50, 122, 33, 50, -99, -22, -15, 12, 27, 36, -69, 88, -69, -46},
      {0, 0, 0, -23, -89, 88, 5, 5, -92, 71, 29, 0, 23, 124, 37, 13, 92, 33, -21, -10, 59, -13, 63, 97, -21, -10, 59, -21, -10, 59, 2, 10, 15, -21, -10, 59, 5, 5, -92, -21, -10, 59, 5, 5, -92, -21, -10, 59, -21, -10, 59, 122, 33, 50, 122, 33, 50, -99, -22, -15, 12, 27, 36, -67, -22, 111, 113},
      {0, 0, 0, -23, -89, 88, -1, -1, -1, 71, 29, 0, 23, 124, 37, 13, 92, 33, -1, -1, -1, -79, 103, 47, -1, -1, -1, -1, -1, -1, 2, 10, 15, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -58, 9, 44, -58, 9, 44, 122, 33, 50, 122, 33, 50, -99, -22, -15, 12, 27, 36, -65, -56, 47, 126}};
   static Image[] images;
   static int frame = 0;
   private static boolean repaint = true;
   private static Player midiPlayer;
   private static int currentTrack = -1;
   static boolean needsRedraw = true;
   private static byte stateFrame = 0;
   private static byte selected = 0;
   /**
    * -1 marks the size as not yet measured; run() replaces it on first start.
    */
   static short screenWidth = -1;
   static short screenHeight = -1;
   static short offsetX;
   static short offsetY;
   private static short viewLeft;
   private static short viewTop;
   private static short viewRight;
   private static short viewBottom;
   static short animSpeed;
   private static short elapsed;
   static byte[][] frameCounts;
   static byte[][][][] frameSizes;
   static short[][][][] frameSources;
   private static boolean knockout = false;
   private static byte maxTurns;
   private static byte halfTurns;
   private static byte clockMinutes;
   private static byte clockSeconds;
   private static byte gameMode = -1;
   private static boolean secondOption = false;
   static byte humanSide = 0;
   private static byte[] score;
   private static String scoreText = null;
   private static byte scoreWidth;
   private static byte homeTeam;
   private static byte rivalTeam;
   private static byte homeFormation = 5;
   private static byte awayFormation = 4;
   private static byte homeSprite;
   private static byte awaySprite;
   static boolean arcadeControl = true;
   static int formationShiftX = 0;
   static int formationShiftY = 0;
   static cWorld world = null;
   static cObject ball;
   static byte ballStatus;
   static cObject currentPlayer;
   static cObject carrier;
   static cObject[] chasers;
   private static cObject[] homePlayers;
   private static cObject[] awayPlayers;
   private static cObject[] goalkeepers;
   private static cObject leftGoalie;
   private static cObject rightGoalie;
   static byte drawCount;
   static short[][] drawList;
   static short[][] nearest;
   static boolean nearestReady;
   static short nearestTimer;
   static Point2D cursor;
   static Point2D aim;
   static byte restartSide;
   static byte foulType = 0;
   private static byte penaltyRound;
   private static byte[][] penaltyResults;
   private static byte groupWinner;
   private static byte group;
   /**
    * -1 means no further records are read for groupWinner, group, rows, grid or bracket.
    */
   private static byte round = -1;
   private static byte[] groupTeams;
   private static byte[][] groupTable;
   private static byte bracketSlot;
   private static byte[][] bracket;
   private static boolean bracketReady;
   static String message;
   static byte messageShown;
   static byte shotPower;
   private static short[] menuLayout;
   private static short[] arrowAnim;
   private static boolean platformRequested;
   private static byte savedA;
   private static byte savedB;
   private static Vector events = null;
   private static boolean codeEntered = false;
   private static short lastHit = -1;
   private static short lastGoal = -1;
   private static short lastShot = -1;
   private static short lastFoul = -1;
   private static short nextEvent = -1;
   private static short nextSpawn = -1;
   private static byte musicState = 0;
   private static short barFill = 0;
   private static short barStep = -1;
   private static short barMax = -1;
   private static String statusText = "";
   private static byte stadium;
   private static byte weather;
   private static final int SCREEN_WIDTH = 240;
   private static final int SCREEN_HEIGHT = 320;
   /**
    * Threshold on ball.turnTimer that decides whether the ball is drawn above the other
    * units.
    */
   private static final int HIGH_BALL = 15;

   /**
    * Seeds the random generator from the hash of the current time; any exception here is swallowed
    * and leaves the later fields unset.
    */
   public cGame(Copaamerica copaamerica) {
      try {
         Calendar calendar = Calendar.getInstance();
         random = new Random(calendar.getTime().hashCode());
         midlet = copaamerica;
         state = 0;
         instance = this;
      } catch (Exception e) {
      }

   }

   public void run() {
      // Setup runs only while both sizes still hold their -1 start values, so a restarted run()
      // keeps the first measured size.
      if (screenWidth == -1 && screenHeight == -1) {
         keyQueue = new int[4];
         keyCount = -1;
         screenWidth = (short)this.getWidth();
         screenHeight = (short)this.getHeight();
         // The char literals are 240 and 320, so the canvas size is never taken as smaller than
         // 240x320.
         if (screenWidth < '\uu00f0') {
            screenWidth = 240;
         }

         if (screenHeight < '\uu0140') {
            screenHeight = 320;
         }

         // Centres the 240x320 play area on a larger screen, e.g. a 320x480 screen gives offsets
         // 40 and 80.
         offsetX = (short)((screenWidth - '\uu00f0') / 2);
         offsetY = (short)((screenHeight - '\uu0140') / 2);
         if (offsetX < 0) {
            offsetX = 0;
         }

         if (offsetY < 0) {
            offsetY = 0;
         }
      }

      byte frameDelay = 75;

      // The loop ends only when state is set to -1, after which the MIDlet is destroyed.
      while(state != -1) {
         long startTime = System.currentTimeMillis();
         if (repaint) {
            this.repaint();
         }

         // frame alternates between 0 and 1, one step per loop pass.
         ++frame;
         if (frame > 1) {
            frame = 0;
         }

         long endTime;
         long delay = (endTime = System.currentTimeMillis()) - startTime;
         // Under the 75 ms budget the thread sleeps only the remainder, e.g. a 20 ms frame sleeps
         // 55 ms.
         if (delay < (long)frameDelay) {
            delay = (long)frameDelay - delay;
         }

         try {
            Thread.sleep(delay);
         } catch (Exception e) {
         }

         // Elapsed frame time plus the sleep, e.g. 20 + 55 gives an animSpeed of 75.
         animSpeed = (short)((int)(delay + endTime - startTime));
      }

      try {
         midlet.destroyApp(false);
      } catch (Exception e) {
      }

   }

   static int nextRandom(int bound) {
      // Shifting left then unsigned right clears the sign bit, so the result is in 0 to bound-1; a
      // bound of 0 throws ArithmeticException.
      return (random.nextInt() << 1 >>> 1) % bound;
   }

   /**
    * Clamps the camera to the world bounds; the view box used by isInView follows the clamped
    * position.
    */
   static void setCamera(int x, int y) {
      camera.setPosition(x, y);
      if (x < world.minX) {
         camera.posX = world.minX;
      }

      if (y < world.minY) {
         camera.posY = world.minY;
      }

      if (x > world.maxX) {
         camera.posX = world.maxX;
      }

      if (y > world.maxY) {
         camera.posY = world.maxY;
      }

      // visible half-screen plus a 20 pixel margin on each side
      viewLeft = (short)(camera.posX - 120 - 20);
      viewTop = (short)(camera.posY - 160 - 20);
      viewRight = (short)(camera.posX + 120 + 20);
      viewBottom = (short)(camera.posY + 160 + 20);
   }

   /**
    * Strict comparisons, so a point lying exactly on the view box edge counts as outside.
    */
   static boolean isInView(Point2D point) {
      return viewLeft < point.posX && viewTop < point.posY && viewRight > point.posX && viewBottom > point.posY;
   }

   /**
    * World to screen: the camera maps to (120, 160), e.g. camera (500, 400) and point (520, 390)
    * give (140, 150). offsetX and offsetY are not added here.
    */
   static Point2D toScreen(Point2D point) {
      Point2D result = new Point2D(point);
      int cameraX = camera.posX;
      int cameraY = camera.posY;
      // Only the new result object is written; the argument's fields are left as they were.
      result.posX -= cameraX;
      result.posY -= cameraY;
      result.posX += 120;
      result.posY += 160;
      return result;
   }

   static Point2D toScreen(int x, int y) {
      Point2D result = new Point2D(x, y);
      int cameraX = camera.posX;
      int cameraY = camera.posY;
      result.posX -= cameraX;
      result.posY -= cameraY;
      result.posX += 120;
      result.posY += 160;
      return result;
   }


   /**
    * Runs only once, while flags is still null; later calls change nothing.
    */
   private static void loadSettings() {
      try {
         if (flags == null) {
            savedA = 0;
            savedB = 0;
            flags = new boolean[1];

            int i;
            for(i = 0; i < 1; ++i) {
               flags[i] = false;
            }

            // Defaults are set before any record is read, so fields whose record is never reached
            // keep these values.
            setupKey1 = 8;
            setupKey2 = -6;
            setupKey3 = -7;
            arcadeControl = true;
            maxTurns = 6;
            openStore();

            // Any failed read or parse ends loading at that record; fields already read keep their
            // stored values, and the store is still closed below.
            try {
               // getRecord throws if a record is longer than this 400-byte buffer, which also ends
               // loading.
               byte[] data = new byte[400];
               i = 0;

               int recordId;
               String text;
               int length;
               // Records are read in a fixed order of ids, so saving must write them in the same
               // order.
               for(recordId = 1; recordId <= 1; ++recordId) {
                  length = recordStore.getRecord(1, data, 0);
                  // The flag is true only when the record parses to exactly 1.
                  if (Integer.parseInt(text = new String(data, 0, length)) == 1) {
                     flags[recordId - 1] = true;
                  } else {
                     flags[recordId - 1] = false;
                  }
               }

               recordId = 2;
               length = recordStore.getRecord(recordId, data, 0);
               // Stored values are narrowed to byte, so anything outside -128 to 127 wraps.
               setupKey1 = (byte)Integer.parseInt(text = new String(data, 0, length));
               ++recordId;
               length = recordStore.getRecord(recordId, data, 0);
               setupKey2 = (byte)Integer.parseInt(text = new String(data, 0, length));
               ++recordId;
               length = recordStore.getRecord(recordId, data, 0);
               setupKey3 = (byte)Integer.parseInt(text = new String(data, 0, length));
               ++recordId;
               length = recordStore.getRecord(recordId, data, 0);
               arcadeControl = Integer.parseInt(text = new String(data, 0, length)) != 0;
               ++recordId;
               length = recordStore.getRecord(recordId, data, 0);
               round = (byte)Integer.parseInt(text = new String(data, 0, length));
               // With round at -1 the records from groupWinner through the grid or bracket are not read,
               // and savedA follows at record 7.
               if (round != -1) {
                  ++recordId;
                  length = recordStore.getRecord(recordId, data, 0);
                  groupWinner = (byte)Integer.parseInt(text = new String(data, 0, length));
                  ++recordId;
                  length = recordStore.getRecord(recordId, data, 0);
                  group = (byte)Integer.parseInt(text = new String(data, 0, length));
                  groupTeams = new byte[4];

                  int row;
                  for(row = 0; row < 4; ++row) {
                     ++recordId;
                     length = recordStore.getRecord(recordId, data, 0);
                     text = new String(data, 0, length);
                     groupTeams[row] = (byte)Integer.parseInt(text);
                  }

                  // A round below 3 reads a 4x7 grid from records 13 to 40; otherwise the index
                  // and bracket are read from records 13 to 28.
                  if (round < 3) {
                     groupTable = new byte[4][7];

                     for(row = 0; row < 4; ++row) {
                        for(int col = 0; col < 7; ++col) {
                           ++recordId;
                           length = recordStore.getRecord(recordId, data, 0);
                           text = new String(data, 0, length);
                           groupTable[row][col] = (byte)Integer.parseInt(text);
                        }
                     }
                  } else {
                     ++recordId;
                     // recordId is 13 at this point, so the literal id stays in step with the
                     // sequence.
                     length = recordStore.getRecord(13, data, 0);
                     bracketSlot = (byte)Integer.parseInt(text = new String(data, 0, length));
                     bracket = new byte[4][];
                     // each round holds half as many entries as the one before
                     int size = 8;

                     for(row = 0; row < 4; ++row) {
                        bracket[row] = new byte[size];

                        for(int index = 0; index < bracket[row].length; ++index) {
                           ++recordId;
                           length = recordStore.getRecord(recordId, data, 0);
                           text = new String(data, 0, length);
                           bracket[row][index] = (byte)Integer.parseInt(text);
                        }

                        size /= 2;
                     }
                  }
               }

               // savedA and savedB come last: records 7 and 8, 41 and 42, or 29 and 30, depending
               // on round.
               ++recordId;
               length = recordStore.getRecord(recordId, data, 0);
               savedA = (byte)Integer.parseInt(text = new String(data, 0, length));
               ++recordId;
               length = recordStore.getRecord(recordId, data, 0);
               savedB = (byte)Integer.parseInt(text = new String(data, 0, length));
            } catch (Exception e) {
               ;
            }

            closeStore();
         }

      } catch (Exception e) {
      }
   }

   private static void openStore()
   {
      try
      {
         // The true flag creates the store when it is absent. A failure is swallowed and leaves
         // recordStore as it was.
         recordStore = RecordStore.openRecordStore("Germany2005Za", true);
      }
      catch (Exception ex)
      {
      }
   }

   private static void closeStore()
   {
      try
      {
         recordStore.closeRecordStore();
      }
      catch (Exception ex)
      {
      }
   }

   /**
    * Each value is appended as its own record holding its decimal text, so record order is the
    * only key and a reader must take records back in exactly this order. For example, setupKey1
    * 120 becomes the 3-byte record "120". Phase 1 recreates and opens the store, phase 6 closes
    * it, and phase 0 writes nothing.
    */
   private static void saveState(int phase)
   {
      try
      {
         switch (phase)
         {
            case 0:
               return;
            case 1:
            {
               // start from an empty store
               try
               {
                  // listRecordStores returns null when the suite has no stores, so deletion is
                  // tried only if some store exists. A failed delete is ignored and the open below
                  // reuses the existing store.
                  if (RecordStore.listRecordStores() != null)
                  {
                     RecordStore.deleteRecordStore("Germany2005Za");
                  }
               }
               catch (Exception ex)
               {
               }

               openStore();

               for (int i = 0; i < 1; i++)
               {
                  byte[] record;
                  record = ("" + (flags[0] ? 1 : 0)).getBytes();
                  recordStore.addRecord(record, 0, record.length);
               }

               return;
            }
            case 2:
            {
               byte[] record;
               record = ("" + setupKey1).getBytes();
               recordStore.addRecord(record, 0, record.length);
               record = ("" + setupKey2).getBytes();
               recordStore.addRecord(record, 0, record.length);
               record = ("" + setupKey3).getBytes();
               recordStore.addRecord(record, 0, record.length);
               return;
            }
            case 3:
            {
               byte[] record;
               record = ("" + (arcadeControl ? 1 : 0)).getBytes();
               recordStore.addRecord(record, 0, record.length);
               return;
            }
            case 4:
            {
               byte[] record;
               record = ("" + round).getBytes();
               recordStore.addRecord(record, 0, record.length);
               // When round is -1, one record is written; otherwise there are seven.
               if (round != -1)
               {
                  record = ("" + groupWinner).getBytes();
                  recordStore.addRecord(record, 0, record.length);
                  record = ("" + group).getBytes();
                  recordStore.addRecord(record, 0, record.length);

                  for (int i = 0; i < 4; i++)
                  {
                     record = ("" + groupTeams[i]).getBytes();
                     recordStore.addRecord(record, 0, record.length);
                  }
               }

               return;
            }
            case 5:
            {
               if (round != -1)
               {
                  byte[] record;

                  // Types below 3 write 28 records (4 x 7). Other types write the direction, then
                  // every entry of each bracket row.
                  if (round < 3)
                  {
                     for (int i = 0; i < 4; i++)
                     {
                        for (int j = 0; j < 7; j++)
                        {
                           record = ("" + groupTable[i][j]).getBytes();
                           recordStore.addRecord(record, 0, record.length);
                        }
                     }

                  }
                  else
                  {
                     record = ("" + bracketSlot).getBytes();
                     recordStore.addRecord(record, 0, record.length);

                     for (int i = 0; i < 4; i++)
                     {
                        for (int j = 0; j < bracket[i].length; j++)
                        {
                           byte[] bytes = ("" + bracket[i][j]).getBytes();
                           recordStore.addRecord(bytes, 0, bytes.length);
                        }
                     }
                  }
               }

               return;
            }
            case 6:
            {
               byte[] record;
               record = ("" + savedA).getBytes();
               recordStore.addRecord(record, 0, record.length);
               record = ("" + savedB).getBytes();
               recordStore.addRecord(record, 0, record.length);
               closeStore();
            }
         }
      }
      catch (Throwable thrown)
      {
         // Unlike openStore and closeStore, this method does not swallow failures.
         throw rethrow(thrown);
      }
   }

   private static int popKey()
   {
      // -10000 is the "no key" value used throughout. Only a negative count yields it, so a count
      // of zero still returns keyQueue[0].
      if (cGame.keyCount < 0)
      {
         return -10000;
      }
      else
      {
         int val = cGame.keyQueue[0];
         --cGame.keyCount;
         return val;
      }
   }

   private static void clearKeys()
   {
      for (int i = 0; i < 4; ++i)
      {
         cGame.keyQueue[i] = -10000;
      }

      cGame.heldKey = -10000;
      cGame.keyCount = 0;
   }

   // while gameState is 8..14, game actions are turned into the matching digit key codes
   private static int mapSoftKey(int orig)
   {
      // This uses the standard Canvas game actions. UP (1), LEFT (2), RIGHT (5), DOWN (6) and FIRE
      // (8) become the codes of the digits '2', '4', '6', '8' and '5'. Any other action, including
      // 0 for an unmapped key, passes through as the action number.
      if (gameState >= 8 && gameState <= 14)
      {
         switch (orig)
         {
            case 1:
               return 50;
            case 2:
               return 52;
            case 5:
               return 54;
            case 6:
               return 56;
            case 8:
               return 53;
            default:
               return orig;
         }
      }
      else
      {
         return orig;
      }
   }

   public void keyPressed(int keyCode)
   {
      try
      {
         // key codes from 35 upwards are kept as they are
         if (keyCode < 35)
         {
            switch (keyCode)
            {
               case -22:
               case 22:
                  // getGameAction may throw for a code the device does not know. The catch below
                  // then drops the whole press, so heldKey and the buffer are left unchanged.
                  if (this.getGameAction(keyCode) == 0)
                  {
                     keyCode = -7;
                  }
                  else
                  {
                     int orig;
                     orig = this.getGameAction(keyCode);
                     keyCode = mapSoftKey(orig);
                  }

                  break;
               case -21:
               case 21:
                  if (this.getGameAction(keyCode) == 0)
                  {
                     keyCode = -6;
                  }
                  else
                  {
                     int orig;
                     orig = this.getGameAction(keyCode);
                     keyCode = mapSoftKey(orig);
                  }

                  break;
               case -7:
               case -6:
                  break;
               case -4:
                  // Codes -4 and -1 count as soft keys only when the device reports them as FIRE.
                  // Otherwise they are treated like any other directional key.
                  if (this.getGameAction(keyCode) == 8)
                  {
                     keyCode = -7;
                  }
                  else
                  {
                     int orig;
                     orig = this.getGameAction(keyCode);
                     keyCode = mapSoftKey(orig);
                  }

                  break;
               case -1:
                  if (this.getGameAction(keyCode) == 8)
                  {
                     keyCode = -6;
                  }
                  else
                  {
                     int orig;
                     orig = this.getGameAction(keyCode);
                     keyCode = mapSoftKey(orig);
                  }

                  break;
               default:
               {
                  int orig;
                  orig = this.getGameAction(keyCode);
                  keyCode = mapSoftKey(orig);
               }
            }
         }

         cGame.heldKey = keyCode;

         if (keyCount < 3)
         {
            // The count is capped at 3 before the pre-increment, so writes land only in slots 1 to
            // 3 of the four-slot buffer. Further presses are dropped from the buffer but still
            // update heldKey.
            cGame.keyQueue[++cGame.keyCount] = keyCode;
         }

      }
      catch (Exception e)
      {
      }
   }

   public void keyReleased(int keyCode)
   {
      // Release clears only the held key; presses already buffered remain until popKey or
      // clearKeys.
      cGame.heldKey = -10000;
   }

   private static String getText(int group, int lang, int index)
   {
      // An empty string is returned for an unknown group or when any lookup or decoding fails.
      String message = "";

      try
      {
         switch (group)
         {
            case 0:
               message = new String(Texts.messageTexts[lang], "UTF-8");
               break;
            case 1:
               message = new String(Texts.menuLabels[lang], "UTF-8");
               break;
            case 2:
               message = new String(Texts.infoTable[lang][index], "UTF-8");
               break;
            case 3:
               message = new String(Texts.detailTable[lang][index], "UTF-8");
               break;
            case 4:
               message = new String(Texts.statusLabels[lang], "UTF-8");
               break;
            case 5:
               message = new String(Texts.shortLabels[lang], "UTF-8");
               break;
            case 6:
               message = new String(Texts.regionNames[lang], "UTF-8");
               break;
            case 7:
               // Here lang picks the column of infoTable row 6, not the row.
               message = new String(Texts.infoTable[6][lang], "UTF-8");
               break;
            case 8:
               // numericTexts is a flat table addressed by lang plus index.
               message = new String(Texts.numericTexts[lang + index], "UTF-8");
         }
      }
      catch (Exception ex)
      {
      }

      return message;
   }

   // big-endian signed 16-bit value
   static int readShort(InputStream fin)
   {
      try
      {
         // The cast to short sign-extends the result, so bytes 0xFF, 0xFE give -2 rather than
         // 65534.
         int ret = (short) ((short) (fin.read() << 8) | fin.read());
         return ret;
      }
      catch (Throwable thrown)
      {
         throw rethrow(thrown);
      }
   }

   // big-endian 32-bit value
   static int readInt(InputStream fin)
   {
      try
      {
         // Bytes 0x00, 0x00, 0x01, 0x2C give 300. All 32 bits are used, so no narrowing cast is
         // needed.
         int ret = fin.read() << 24 | fin.read() << 16 | fin.read() << 8 | fin.read();
         return ret;
      }
      catch (Throwable thrown)
      {
         throw rethrow(thrown);
      }
   }

   private static int getGlyphIndex(char c)
   {
      int result;
      switch (c)
      {
         case ' ':
            result = 48;
            break;
         case '!':
            result = 47;
            break;
         case ',':
            result = 29;
            break;
         case '-':
            result = 43;
            break;
         case '.':
            result = 31;
            break;
         case '0':
            result = 42;
            break;
         case '1':
            result = 33;
            break;
         case '2':
            result = 34;
            break;
         case '3':
            result = 35;
            break;
         case '4':
            result = 36;
            break;
         case '5':
            result = 37;
            break;
         case '6':
            result = 38;
            break;
         case '7':
            result = 39;
            break;
         case '8':
            result = 40;
            break;
         case '9':
            result = 41;
            break;
         case ':':
            result = 32;
            break;
         case ';':
            result = 30;
            break;
         case '<':
            result = 27;
            break;
         case '>':
            result = 28;
            break;
         case '?':
            result = 45;
            break;
         case '\u00a1':
            result = 46;
            break;
         case '\u00bf':
            result = 44;
            break;
         case '\u00d1':
            result = 14;
            break;
         default:
            // letters after 'N' shift by one to make room for the N with tilde
            result = c - 65;
            if (result > 13)
            {
               ++result;
            }
      }

      return result;
   }

   private static int getFontIndex(char c)
   {
      int result;
      switch (c)
      {
         case ' ':
            result = 44;
            break;
         case '!':
            result = 38;
            break;
         case ',':
         case '.':
         case '\u00a1':
         case '\u00bf':
            result = 41;
            break;
         case '-':
            result = 43;
            break;
         case '0':
            result = 35;
            break;
         case '1':
            result = 26;
            break;
         case '2':
            result = 27;
            break;
         case '3':
            result = 28;
            break;
         case '4':
            result = 29;
            break;
         case '5':
            result = 30;
            break;
         case '6':
            result = 31;
            break;
         case '7':
            result = 32;
            break;
         case '8':
            result = 33;
            break;
         case '9':
            result = 34;
            break;
         case ':':
         case ';':
            result = 42;
            break;
         case '<':
            result = 39;
            break;
         case '>':
            result = 40;
            break;
         case '?':
            result = 37;
            break;
         case '\u00d1':
            result = 36;
            break;
         default:
            // Unlike getGlyphIndex, there is no shift here, because the N with tilde sits at 36
            // after the digits (26 to 35). Several punctuation marks share one glyph.
            result = c - 65;
      }

      return result;
   }

   private static int getCharMetric(char c, int metric)
   {
      try
      {
         // Metrics 4 and 5 are looked up by glyph index, and 6 and 7 by font index. An unknown
         // metric or an out-of-range index yields 0.
         switch (metric)
         {
            case 4:
               return stripFontWidths[getGlyphIndex(c)];
            case 5:
               return gridFontWidths[getGlyphIndex(c)];
            case 6:
               byte i = (byte) getFontIndex(c);

               // The space maps to font index 44, but largeFontWidths has only 40 entries (0 to
               // 39). Indices above 39 are therefore read as the last entry.
               if (i > 39)
               {
                  i = 39;
               }

               return largeFontWidths[i];
            case 7:
               return advances[getFontIndex(c)];
         }
      }
      catch (Exception e)
      {
      }

      return 0;
   }

   private static int measureMetric(String text, int metric)
   {
      int w = 0;
      int len = text.length();

      for (int i = 0; i < len; ++i)
      {
         char c = text.charAt(i);
         w += getCharMetric(c, metric);
      }

      return w;
   }

   private static int measureStringWidth(String str, int extra)
   {
      int w = 0;
      int len = str.length();
      Font font = Font.getFont(0, 0, 8);

      for (int i = 0; i < len; ++i)
      {
         char c = str.charAt(i);
         w += font.charWidth(c) + extra;
      }

      return w;
   }

   private static void drawTextAligned(Graphics g, String str, int x, int y, int align)
   {
      int w = 0;
      // The width is measured with the small plain system font, before the drawing font is set.
      w = measureStringWidth(str, 0);
      g.setFont(Font.getFont(64, 0, 8));

      switch (align)
      {
         case 0:
            break;
         case 1:
         {
            // Align 1 centres the text on x, align 2 right-aligns it, and any other value leaves x
            // as the left edge.
            x -= w >> 1;
            break;
         }
         case 2:
         {
            x -= w;
            break;
         }
      }

      x += offsetX;
      y += offsetY;
      g.setClip(offsetX, offsetY, SCREEN_WIDTH, SCREEN_HEIGHT);

      // black outline around the text
      if ((state != 12 || gameState != 8) && Define.textOutline)
      {
         g.setColor(0);
         // Anchor 20 is TOP|LEFT, so x and y give the top-left corner of the text.
         g.drawString(str, x - 1, y, 20);
         g.drawString(str, x + 1, y, 20);
         g.drawString(str, x, y - 1, 20);
         g.drawString(str, x, y + 1, 20);
      }

      g.setColor(16777215);
      g.drawString(str, x, y, 20);
   }

   private static void drawGlyphString(Graphics g, String str, int x, int y, int fontIndex, int align)
   {
      int offset = 0;

      int metric = 5;
      // Only font 0 uses metric 4. Fonts 1, 2 and any other value fall back to metric 5.
      switch (fontIndex)
      {
         case 0:
            metric = 4;
            break;
         case 1:
         case 2:
            metric = 5;
      }

      int w = measureMetric(str, metric);

      switch (align)
      {
         case 0:
         {
            break;
         }
         case 1:
         {
            x -= w >> 1;
            break;
         }
         case 2:
         {
            x -= w;
            break;
         }
      }

      int len = str.length();

      for (int i = 0; i < len; ++i)
      {
         char c = str.charAt(i);
         int cw = getCharMetric(c, metric);
         int localX = x + offset;
         int glyph = getGlyphIndex(c);
         int glyphOffset = 0;

         // horizontal position of the glyph inside its strip image
         switch (metric)
         {
            case 4:
            {
               for (int k = 0; k < glyph; k++)
               {
                  glyphOffset += stripFontWidths[k];
               }

               break;
            }
            case 5:
            {
               for (int k = 0; k < glyph; k++)
               {
                  glyphOffset += gridFontWidths[k];
               }

               break;
            }
            case 6:
            {
               for (int k = 0; k < glyph; k++)
               {
                  glyphOffset += largeFontWidths[k];
               }

               break;
            }
            case 7:
            {
               for (int k = 0; k < glyph; k++)
               {
                  glyphOffset += advances[k];
               }

               break;
            }
         }

         int drawX = localX + offsetX;
         int drawY = y + offsetY;

         switch (metric)
         {
            case 4:
            {
               int destX = drawX;
               int cutX = cw;
               int destY = drawY;
               int cutY = 8;

               // The clip is trimmed to the visible 240x320 area. For example, a 6-pixel glyph
               // starting 2 pixels left of offsetX keeps a 4-pixel-wide clip.
               if (destX < offsetX)
               {
                  destX = offsetX;
                  cutX = cw - (offsetX - drawX);
               }

               if (destY < offsetY)
               {
                  destY = offsetY;
                  cutY = 8 - (offsetY - drawY);
               }

               if (destX + cutX > SCREEN_WIDTH + offsetX)
               {
                  cutX = SCREEN_WIDTH + offsetX - destX;
               }

               if (destY + cutY > SCREEN_HEIGHT + offsetY)
               {
                  cutY = SCREEN_HEIGHT + offsetY - destY;
               }

               g.setClip(destX, destY, cutX, cutY);
               // The whole strip is drawn shifted left by the widths of all earlier glyphs. This
               // places the wanted glyph at drawX, and the clip set above hides its neighbours.
               g.drawImage(images[metric], drawX - glyphOffset, drawY, 0);
               break;
            }
            case 5:
            {
               int destX = drawX;
               int cutX = cw;
               int destY = drawY;
               int cutY = 5;

               if (destX < offsetX)
               {
                  destX = offsetX;
                  cutX = cw - (offsetX - drawX);
               }

               if (destY < offsetY)
               {
                  destY = offsetY;
                  cutY = 5 - (offsetY - drawY);
               }

               if (destX + cutX > SCREEN_WIDTH + offsetX)
               {
                  cutX = SCREEN_WIDTH + offsetX - destX;
               }

               if (destY + cutY > SCREEN_HEIGHT + offsetY)
               {
                  cutY = SCREEN_HEIGHT + offsetY - destY;
               }

               g.setClip(destX, destY, cutX, cutY);
               // glyph grid of 6x5 cells, 25 glyphs per column
               int sx = glyph / 25;
               int sy = glyph % 25;
               g.drawImage(images[metric], drawX - sx * 6, drawY - sy * 5, 0);
               break;
            }
         }

         // The full-screen clip is restored after every glyph so later drawing is not limited to
         // the last glyph's cell.
         g.setClip(offsetX, offsetY, SCREEN_WIDTH, SCREEN_HEIGHT);
         offset += cw;
      }

   }

    /**
     * Draws one frame. Outside state 12, everything goes to updateAndDraw. In state 12, gameState
     * selects a sub-state whose logic runs on every call, while most drawing waits for repaint (b)
     * and needsRedraw. An exception anywhere is printed and ends the frame, and state changed before it
     * stays changed.
     */
    public void paint(Graphics g) {
		try {

			boolean b = repaint;

			if (state != 12) {

				updateAndDraw(g, b);

			} else {

                // stateFrame counts frames since it was last set to 0, and stops at 10. Each case
                // 1, 2 and 3 branch below runs once, on successive frames. A branch that writes
                // stateFrame = 0 runs its case 1 again on the next frame, and one that writes
                // stateFrame = 1 runs its case 2 again.
                if(stateFrame < 10) {

                    stateFrame++;
                }

                drawCount = 0;

                switch(gameState) {
                    case 0:
                        switch(stateFrame) {
                            case 1:

                                needsRedraw = true;

                                resetBar();
                                break;
                            case 2:

                                loadImage(18);
                                loadImage(40);
                                loadImage(29);
                                loadImage(30);

                                needsRedraw = true;
                                break;
                            case 3:

                                loadImage(20);
                                loadImage(21);
                                loadImage(31);
                                loadImage(32);

                                needsRedraw = true;
                                break;
                            case 4:

                                loadImage(22);

                                needsRedraw = true;
                                break;
                            default:

                                homeTeam = -1;
                                rivalTeam = -1;
                                homeFormation = -1;
                                awayFormation = -1;

                                switch(gameMode) {
                                    case 0:

                                        // With gameMode 0 and round already set, the tournament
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

                        if(b && needsRedraw) {

                            needsRedraw = false;

                            drawProgressBar(g, 5, true, getText(4, 2, -1));
                        }
                        break;
                    case 1:
                        switch(gameMode) {
                            case 0:

                                // gameMode 0 picks only the home team. round -1 makes state 19
                                // start a new group, and stadium and weather at -1 make states 21 to
                                // 24 choose them again.
                                homeTeam = (byte) runMenuFrame(g, b);

                                if(homeTeam != -1) {

                                    round = -1;

                                    setGameState((byte) 19);

                                    stadium = -1;
                                    weather = -1;

                                    return;
                                }
                                break;
                            default:

                                // When gameMode is not 0, both teams are picked. A frame that
                                // completes the home pick also calls runMenuFrame for the rival,
                                // and nothing advances until both are set.
                                if(homeTeam == -1) {

                                    homeTeam = (byte) runMenuFrame(g, b);
                                }

                                if(rivalTeam == -1) {

                                    rivalTeam = (byte) runMenuFrame(g, b);
                                }

                                if(homeTeam != -1 && rivalTeam != -1) {

                                    switch(gameMode) {
                                        case 1:

                                            setGameState((byte) 2);

                                            return;
                                        case 2:

                                            // gameMode 2 skips the shot-type menu and takes both
                                            // values from column 4 of teamTable.
                                            homeFormation = (byte) Integer.parseInt(Texts.teamTable[homeTeam][4]);
                                            awayFormation = (byte) Integer.parseInt(Texts.teamTable[rivalTeam][4]);

                                            setGameState((byte) 5);

                                            return;
                                        default:

                                            return;
                                    }
                                }
                        }
                        break;
                    case 2:
                        if(stateFrame == 1) {

                            // On the team preview, stateFrame goes back to 0 every frame, so the
                            // increment at the top brings it back to 1 and this branch runs again.
                            // Only -6, 8 or 53 leave it at 1. The next frame then reaches case 2
                            // and the shot-type list. With gameMode 0, -7 does nothing here.
                            // Otherwise it clears both picks and returns to state 1.
                            stateFrame = 0;
                            needsRedraw = true;

                            switch(popKey()) {
                                case -7:

                                    if(gameMode != 0) {

                                        homeTeam = -1;
                                        rivalTeam = -1;

                                        homeFormation = -1;
                                        awayFormation = -1;

                                        setGameState((byte) 1);
                                    }

                                    return;
                                case -6:
                                case 8:
                                case 53:

                                    playMusic(2);

                                    stateFrame = 1;

                                    return;
                            }
                        } else {

                            switch(stateFrame) {
                                case 2:

                                    needsRedraw = true;

                                    if(homeFormation != -1) {

                                        // selected 0-4 maps to shot types 4-8. It comes from
                                        // homeFormation - 4, or from column 4 of teamTable when no
                                        // type is set yet.
                                        selected = (byte) (homeFormation - 4);
                                    } else {

                                        selected = (byte) (Integer.parseInt(Texts.teamTable[homeTeam][4]) - 4);
                                    }
                                    break;
                                default:

                                    switch(popKey()) {
                                        case -7:

                                            if(gameMode != 0) {

                                                homeTeam = -1;
                                                rivalTeam = -1;

                                                homeFormation = -1;
                                                awayFormation = -1;

                                                setGameState((byte) 1);
                                            }
                                            return;
                                        case -6:
                                        case 8:
                                        case 53:

                                            playMusic(2);

                                            homeFormation = (byte) (4 + selected);

                                            // gameMode 0 goes on to state 22 and other modes to
                                            // 21. Both run the same branch further down.
                                            if(gameMode == 0) {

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

                                            needsRedraw = true;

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

                                            needsRedraw = true;

                                            initLayout(false);

                                            break;
                                    }
                            }
                        }

                        if(b) {

                            if(needsRedraw) {

                                needsRedraw = false;

                                drawBackground(g);

                                if(stateFrame == 0) {

                                    drawSprite(g, 18, 92, 64, homeTeam);
                                    drawSprite(g, 18, 92, 224, rivalTeam);

                                    g.setClip(offsetX, offsetY, SCREEN_WIDTH, SCREEN_HEIGHT);

                                    drawGlyphString(g, getText(6, homeTeam, -1), 120, 32, 0, 1);
                                    drawGlyphString(g, getText(0, 12, -1), 120, 160, 0, 1);
                                    drawGlyphString(g, getText(6, rivalTeam, -1), 120, 288, 0, 1);
                                } else {

                                    int i;
                                    int i2;
                                    int i3;
                                    int i4;
                                    int i5;

                                    i = 0;
                                    drawMenuItem(g, getText(2, 1, 0), 0, 1, 8, i, 4491331, 240, 30, 0, 0, false);
                                    drawMenuItem(g, getText(2, 1, 1), 2, 1, 9, i, 4491331, 240, 14, 0, 100, true);

                                    // The rows are 30 pixels apart (114, 144, ..., 234) to match
                                    // the 30-pixel item height. The selected row uses style 2 and
                                    // the other colour.
                                    i2 = drawMenuItem(g, "", 2, -1, 8,  selected == 0 ? 2 : 1, selected == 0 ? 11158596 : 13097314, 240, 30, 0, 114, false);
                                    drawGlyphString(g, getText(2, 1, 2), 53, i2 + 114, 2, -1);

                                    if(selected == 0) {

                                        // layout[7] keeps the y of the selected row. The side
                                        // markers are drawn at layout[7] + 15 - 8, which is the
                                        // row top plus half the 30-pixel row, less 8.
                                        menuLayout[7] = 114;
                                    }

                                    i3 = drawMenuItem(g, "", 2, -1, 8,  selected == 1 ? 2 : 1, selected == 1 ? 11158596 : 13097314, 240, 30, 0, 144, false);
                                    drawGlyphString(g, getText(2, 1, 3), 53, i3 + 144, 2, -1);

                                    if(selected == 1) {

                                        menuLayout[7] = 144;
                                    }

                                    i4 = drawMenuItem(g, "", 2, -1, 8,  selected == 2 ? 2 : 1, selected == 2 ? 11158596 : 13097314, 240, 30, 0, 174, false);
                                    drawGlyphString(g, getText(2, 1, 4), 53, i4 + 174, 2, -1);

                                    if(selected == 2) {

                                        menuLayout[7] = 174;
                                    }

                                    i5 = drawMenuItem(g, "", 2, -1, 8,  selected == 3 ? 2 : 1, selected == 3 ? 11158596 : 13097314, 240, 30, 0, 204, false);
                                    drawGlyphString(g, getText(2, 1, 5), 53, i5 + 204, 2, -1);

                                    if(selected == 3) {

                                        menuLayout[7] = 204;
                                    }

                                    i4 = drawMenuItem(g, "", 2, -1, 8,  selected == 4 ? 2 : 1, selected == 4 ? 11158596 : 13097314, 240, 30, 0, 234, false);
                                    drawGlyphString(g, getText(2, 1, 6), 53, i4 + 234, 2, -1);

                                    if(selected == 4) {

                                        menuLayout[7] = 234;
                                    }

                                    int i6 = 122 + offsetX + 3;
                                    int i7 = 116 + offsetY + 3;

                                    drawSprite(g, 21, 122, 116, 0);
                                    g.setClip(offsetX, offsetY, SCREEN_WIDTH, SCREEN_HEIGHT);

                                    short width = (short) images[21].getWidth();
                                    short height = (short) images[21].getHeight();

                                    // The pattern follows the shot type (selected + 4): three rows
                                    // of 2 to 4 dots at 1/4, 2/4 and 3/4 of the image height.
                                    // Example: type 4 draws 3, 3 and 4 dots.
                                    switch(selected  + 4) {
                                        case 4:

                                            drawDotTriple(g, i6, i7 + height/4, (short)6, width);
                                            drawDotTriple(g, i6, i7 + 2*(height/4), (short)6, width);
                                            drawDotQuad(g, i6, i7 + 3*(height/4), (short)6, width);
                                            break;
                                        case 5:

                                            drawDotTriple(g, i6, i7 + height/4, (short)6, width);
                                            drawDotQuad(g, i6, i7 + 2*(height/4), (short)6, width);
                                            drawDotTriple(g, i6, i7 + 3*(height/4), (short)6, width);
                                            break;
                                        case 6:

                                            drawDotQuad(g, i6, i7 + height/4, (short)6, width);
                                            drawDotTriple(g, i6, i7 + 2*(height/4), (short)6, width);
                                            drawDotTriple(g, i6, i7 + 3*(height/4), (short)6, width);
                                            break;
                                        case 7:

                                            drawDotQuad(g, i6, i7 + height/4, (short)6, width);
                                            drawDotQuad(g, i6, i7 + 2*(height/4), (short)6, width);
                                            drawDotPair(g, i6, i7 + 3*(height/4), (short)6, width);
                                            break;
                                        case 8:

                                            drawDotPair(g, i6, i7 + height/4, (short)6, width);
                                            drawDotQuad(g, i6, i7 + 2*(height/4), (short)6, width);
                                            drawDotQuad(g, i6, i7 + 3*(height/4), (short)6, width);
                                            break;
                                    }

                                    g.setColor(0);

                                    // A 6-pixel dot at half width and 9/10 of the height. It is
                                    // drawn first in black, one pixel down and right as a shadow,
                                    // then in red.
                                    g.fillArc(i6 + width/2 - 6 + 1, i7 + height*9/10 - 6 + 1, 6, 6, 0, 360);

                                    g.setColor(0xff0000);
                                    g.fillArc(i6 + width / 2 - 6, i7 + height * 9 / 10 - 6, 6, 6, 0, 360);
                                }
                            }

                            if(stateFrame > 0) {

                                drawSprite(g, 24, 4, menuLayout[7] + 15 - 8, 5);
                                drawSprite(g, 24, 220, menuLayout[7] + 15 - 8, 5);

                                advanceAnimation();

                                drawSprite(g, 3, arrowAnim[4], arrowAnim[5], arrowAnim[0] == 0 ? 3 : 1);
                                drawSprite(g, 3, arrowAnim[6], arrowAnim[7], arrowAnim[0] == 0 ? 2 : 0);
                            }
                        }
                        break;
                    case 3:
                        switch(stateFrame) {
                            case 1:

                                needsRedraw = true;

                                // The list opens on the middle entry, which is maxTurns 6.
                                selected = 1;
                                break;
                            default:

                                switch(popKey()) {
                                    case -7:

                                        // -7 goes back to state 24 with gameMode 0 and to state
                                        // 23 otherwise. Both run the same settings branch.
                                        if(gameMode == 0) {

                                            setGameState((byte) 24);
                                        } else {

                                            setGameState((byte) 23);
                                        }

                                        stateFrame = 0;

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

                                        needsRedraw = true;

                                        initLayout(false);

                                        break;
                                    case 5:
                                    case 6:
                                    case 56:

                                        playMusic(1);

                                        if(++selected > 2) {

                                            selected = 0;
                                        }

                                        needsRedraw = true;

                                        initLayout(false);

                                        break;
                                }
                        }

                        if(b) {

                            if(needsRedraw) {

                                int i;
                                int i2;
                                int i3;

                                needsRedraw = false;

                                drawBackground(g);

                                drawMenuItem(g, getText(2, 2, 0), 2, 1, 9, 0, 4491331, 240, 14, 0, 119, true);

                                i = drawMenuItem(g, "", 2, -1, 8,  selected == 0 ? 2 : 1, selected == 0 ? 11158596 : 13097314, 240, 30, 0, 133, false);
                                drawGlyphString(g, getText(2, 2, 1), 53, i + 133, 2, -1);

                                if(selected == 0) {

                                    menuLayout[7] = 133;
                                }

                                i2 = drawMenuItem(g, "", 2, -1, 8,  selected == 1 ? 2 : 1, selected == 1 ? 11158596 : 13097314, 240, 30, 0, 163, false);
                                drawGlyphString(g, getText(2, 2, 2), 53, i2 + 163, 2, -1);

                                if(selected == 1) {

                                    menuLayout[7] = 163;
                                }

                                i3 = drawMenuItem(g, "", 2, -1, 8,  selected == 2 ? 2 : 1, selected == 2 ? 11158596 : 13097314, 240, 30, 0, 193, false);
                                drawGlyphString(g, getText(2, 2, 3), 53, i3 + 193, 2, -1);

                                if(selected == 2) {

                                    menuLayout[7] = 193;
                                }

                                drawSprite(g, 22, 122, 133, 0);
                            }

                            drawSprite(g, 24, 4, menuLayout[7] + 15 - 8, 5);
                            drawSprite(g, 24, 220, menuLayout[7] + 15 - 8, 5);

                            advanceAnimation();

                            drawSprite(g, 3, arrowAnim[4], arrowAnim[5], arrowAnim[0] == 0 ? 3 : 1);
                            drawSprite(g, 3, arrowAnim[6], arrowAnim[7], arrowAnim[0] == 0 ? 2 : 0);
                        }
                        break;
                    case 4:
                        switch(stateFrame) {
                            case 1:

                                needsRedraw = true;

                                // The list opens on the current setting: 0 when arcadeControl is true,
                                // 1 when it is false.
                                selected = (byte) (arcadeControl ? 0 : 1);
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

                                                arcadeControl = true;
                                                break;
                                            case 1:

                                                arcadeControl = false;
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

                                        needsRedraw = true;

                                        initLayout(false);

                                        break;
                                    case 5:
                                    case 6:
                                    case 56:

                                        playMusic(1);

                                        if(++selected > 1) {

                                            selected = 0;
                                        }

                                        needsRedraw = true;

                                        initLayout(false);

                                        break;
                                }
                        }

                        if(b) {

                            if(needsRedraw) {

                                needsRedraw = false;

                                drawBackground(g);

                                int i;
                                int i2;

                                drawMenuItem(g, getText(2, 3, 0), 2, 1, 9, 0, 4491331, 240, 14, 0, 14, true);

                                i = drawMenuItem(g, "", 0, 1, 8, selected == 0 ? 2 : 1, selected == 0 ? 11158596 : 13097314, 240, 30, 0, 28, false);
                                drawGlyphString(g, getText(2, 3, 1), 120, i + 28, 0, 1);

                                if(selected == 0) {

                                    menuLayout[7] = 28;
                                }

                                i2 = drawMenuItem(g, "", 0, 1, 8, selected == 1 ? 2 : 1, selected == 1 ? 11158596 : 13097314, 240, 30, 0, 58, false);
                                drawGlyphString(g, getText(2, 3, 2), 120, i2 + 58, 0, 1);

                                if(selected == 1) {

                                    menuLayout[7] = 58;
                                }

                                drawRowHighlight(g, 5, 10);

                                drawWrappedText(g, getText(2, 3, selected == 0 ? 3 : 4), 20, 192, 240, 2, 1, false);
                            }

                            drawSprite(g, 24, 4, menuLayout[7] + 15 - 8, 5);

                            advanceAnimation();

                            drawSprite(g, 3, arrowAnim[4], arrowAnim[5], arrowAnim[0] == 0 ? 3 : 1);
                            drawSprite(g, 3, arrowAnim[6], arrowAnim[7], arrowAnim[0] == 0 ? 2 : 0);
                        }
                        break;
                    case 5:
                        switch(stateFrame) {
                            // Loading runs one step per frame. Step 1 resets the bar, 2 swaps
                            // images and loads the world, 3 loads the a0 set and object 11, 4 the
                            // home team, 5 the away team and 6 the goalkeepers. The default step
                            // finishes and leaves. The progress bar below is redrawn after each
                            // step.
                            case 1:

                                needsRedraw = true;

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

                                if(gameMode < 2) {

                                    int i;

                                    unloadImage(40);
                                    // stadium indexes Define.stadiumTiles, so it must be a valid
                                    // index there; the random pick in state 21/22 gives 0-7. The
                                    // same image index is handed to cWorld. With gameMode 2, the
                                    // fixed 40 and 50 are used instead.
                                    loadImage(i = 40 + Define.stadiumTiles[stadium]);

                                    if(weather > 0) {

                                        loadImage(50 + weather);
                                    }

                                    world = new cWorld(i, 50 + weather);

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
                                frameCounts = new byte[3][];
                                frameSizes = new byte[3][][][];
                                frameSources = new short[3][][][];

                                frameCounts[0] = new byte[3];
                                frameSizes[0] = new byte[3][2][2];
                                frameSources[0] = new short[3][2][2];

                                loadLevelData("/res/a0.bin", 0, 3);

                                loadImage(11);

                                ball = new cObject((byte) 0, world.spotX[1], world.spotY[1], (byte) 11);

                                ball.spawnAt(ball.position, new Point2D());

                                ball.setAction((byte) 0);

                                needsRedraw = true;

                                break;
                            case 4:

                                // The array sizes must match the entry count passed to
                                // loadLevelData: 3 for a0, 58 for a1 and 6 for a2.
                                frameCounts[1] = new byte[58];
                                frameSizes[1] = new byte[58][3][2];
                                frameSources[1] = new short[58][3][2];

                                loadLevelData("/res/a1.bin", 1, 58);

                                loadSpritePalette(12, homeTeam);

                                homeSprite = 12;

                                homePlayers = new cObject[10];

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

                                    homePlayers[i] = new cObject((byte) 1, point2D.posX, point2D.posY, (byte) 12);

                                    String name = new String(s.substring(0, s.indexOf("%")));

                                    s = s.substring(s.indexOf("%") + 1, s.length());

                                    homePlayers[i].setup((byte) i, (byte) 0, (byte) 1, name.substring(0, name.indexOf(";")), FloatInt.TWO, homeFormation);
                                    homePlayers[i].waypoint = world.formationPoint(0, 1, i);
                                }

                                // currentPlayer follows humanSide: home unit 0 when humanSide is
                                // 0, away unit 0 when it is 1 (set in case 5).
                                if(humanSide == 0) {

                                    currentPlayer = homePlayers[0];
                                }

                                needsRedraw = true;

                                break;
                            case 5:

                                loadSpritePalette(13, rivalTeam);

                                awaySprite = 13;

                                awayFormation = (byte) Integer.parseInt(Texts.teamTable[rivalTeam][4]);

                                awayPlayers = new cObject[10];

                                String names = new String(Texts.teamTable[rivalTeam][5]);

                                for(int i = 0; i < 10; i++) {

                                    Point2D point2D = world.formationPoint(1, 0, i);

                                    awayPlayers[i] = new cObject((byte) 1, point2D.posX, point2D.posY, (byte) 13);

                                    String name = new String(names.substring(0, names.indexOf("%")));

                                    names = names.substring(names.indexOf("%") + 1, names.length());

                                    awayPlayers[i].setup((byte) i, (byte) 1, (byte) 1, name.substring(0, name.indexOf(";")), FloatInt.TWO, awayFormation);
                                    awayPlayers[i].waypoint = world.formationPoint(1, 1, i);
                                }

                                if(humanSide == 1) {

                                    currentPlayer = awayPlayers[0];
                                }

                                needsRedraw = true;

                                break;
                            case 6:

                                loadImage(16);
                                loadImage(17);

                                frameCounts[2] = new byte[6];
                                frameSizes[2] = new byte[6][3][2];
                                frameSources[2] = new short[6][3][2];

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
                                goalkeepers[0].waypoint = new Point2D(goalkeepers[0].position);

                                leftGoalie = goalkeepers[0];

                                loadImage(15);

                                String s6 = new String(Texts.teamTable[rivalTeam][6]);

                                goalkeepers[1] = new cObject((byte) 2, world.awayGoal.posX + 60, world.awayGoal.posY - 30, (byte) 15);
                                goalkeepers[1].setupMoving((byte) -1, (byte) 1, (byte) 1, s6.substring(0, s6.indexOf(";")), new FloatInt(s6.substring(s6.indexOf(";") + 1, s6.length())));
                                goalkeepers[1].waypoint = new Point2D(goalkeepers[1].position);

                                rightGoalie = goalkeepers[1];

                                needsRedraw = true;

                                break;
                            default:

                                drawCount = 0;
                                drawList = new short[20][3];

                                nearest = new short[2][3];

                                // Both rows start with 10000 in column 0 and -1 in the others.
                                // State 8 writes 10000 back into column 0 every time nearestTimer
                                // passes 500.
                                nearest[0][0] = 10000;
                                nearest[0][1] = -1;
                                nearest[0][2] = -1;
                                nearest[1][0] = 10000;
                                nearest[1][1] = -1;
                                nearest[1][2] = -1;

                                nearestReady = false;

                                chasers = new cObject[2];

                                chasers[0] = homePlayers[0];
                                chasers[0].engaged = true;
                                chasers[1] = awayPlayers[0];
                                chasers[1].engaged = true;

                                camera = new Point2D();

                                setCamera(currentPlayer.position.posX, currentPlayer.position.posY);

                                cursor = new Point2D();
                                aim = new Point2D();

                                messageShown = 0;
                                shotPower = 0;
                                clockMinutes = 0;
                                clockSeconds = 0;
                                // halfTurns is the minute that ends the first half: maxTurns
                                // halved and rounded down. Example: maxTurns 6 gives 3.
                                halfTurns = (byte) (maxTurns >> 1);

                                score = new byte[2];

                                score[0] = 0;
                                score[1] = 0;

                                restartSide = 0;

                                // gameMode 0 and 1 go to the kickoff in state 6. gameMode 2 goes
                                // straight to the shootout in state 17, with its counters zeroed.
                                switch(gameMode) {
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

                        if(b && needsRedraw) {

                            int i;

                            needsRedraw = false;

                            drawProgressBar(g, 6, true, getText(4, 2, -1));

                            if(homeTeam != -1 && rivalTeam != -1) {

                                i = drawMenuItem(g, getText(6, homeTeam, -1), 0, 1, 8, 1, 13097314, 240, 30, 0, 30, false);

                                drawGlyphString(g, getText(0, 12, -1), 120, i + 60, 2, 1);

                                drawMenuItem(g, getText(6, rivalTeam, -1), 0, 1, 8, 1, 13097314, 240, 30, 0, 90, false);
                            }
                        }
                        break;
                    case 6:
                        if(camera.distanceTo(world.centerSpot.posX, world.centerSpot.posY) < 30) {

                            setCamera(world.centerSpot.posX, world.centerSpot.posY);

                            if(stateFrame == 1) {

                                for(int i = 0; i < 10; i++) {

                                    homePlayers[i].waypoint = world.formationPoint(0, 2, i);
                                    awayPlayers[i].waypoint = world.formationPoint(1, 3, i);
                                }
                            }

                            // i stays 1 only if every unit on both teams has distance 0, that is,
                            // has reached its waypoint. The kickoff then starts without a key
                            // press.
                            int i = 1;

                            for(int j = 0; j < 10; j++) {

                                if(homePlayers[j].distance > 0) {

                                    i = 0;
                                }

                                if(awayPlayers[j].distance > 0) {

                                    i = 0;
                                }
                            }

                            int i2 = popKey();

                            if(i != 0 || i2 == 8 || i2 == 53 || i2 == -6) {

                                restartSide = 0;

                                playMusic(3);

                                setGameState((byte) 9);

                                return;
                            }
                        } else {

                            // stateFrame is zeroed on every frame the camera is still 30 or more
                            // from the centre spot. The first frame inside that range therefore
                            // sees stateFrame == 1 and sets the kickoff waypoints exactly once.
                            stateFrame = 0;

                            setCamera(currentPlayer.position.posX, currentPlayer.position.posY);

                            int i;

                            if((i = popKey()) == 8 || i == 53 || i == -6) {

                                restartSide = 0;

                                playMusic(3);

                                setGameState((byte) 9);

                                return;
                            }
                        }

                        ball.waitTimer = 20;

                        formationShiftX = 0;
                        formationShiftY = 0;

                        nearestReady = false;

                        for(int i = 0; i < 10; i++) {

                            homePlayers[i].tick(-1);

                            awayPlayers[i].tick(-1);
                        }
                        renderWorld(g);
                        ball.draw(g);
                        drawSprites(g);
                        break;
                    case 8:
                        // Only a tick result of 0 runs the clock. The other results check
                        // positions and may switch to a restart state.
                        switch(ballStatus = ball.tick(-1)) {
                            case 0:
                                // A non-zero foulType, set outside this method, switches to state
                                // 10 when it is 1 and to state 11 otherwise, and is then cleared.
                                if(foulType != 0) {

                                    if(foulType == 1) {

                                        setGameState((byte) 10);
                                    } else {

                                        setGameState((byte) 11);
                                    }

                                    foulType = 0;

                                    return;
                                } else {

                                    cursor.copyFrom(ball.position);

                                    // Match clock. elapsed collects animSpeed until it passes
                                    // 1000. Then clockSeconds, the seconds shown, steps. After 59 it
                                    // wraps to 0 and clockMinutes, the minutes shown, steps. When
                                    // clockMinutes reaches halfTurns, the half ends in state 16.
                                    // Example: maxTurns 6 gives halfTurns 3, so the first half
                                    // ends as clockMinutes turns 3.
                                    if((elapsed += animSpeed) > 1000) {

                                        elapsed = 0;

                                        if(++clockSeconds <= 59) {

                                            break;
                                        } else {

                                            if(++clockMinutes < halfTurns) {

                                                clockSeconds = 0;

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

                                aim.copyFrom(ball.position);

                                int dx;

                                // Past ±447600 along the length, the sign and restartSide choose state
                                // 14 or 13. restartSide 0 gets 14 at the positive end and 13 at the
                                // negative end; restartSide 1 gets the reverse. Past ±252160 across
                                // the width, the state is 12.
                                if((dx = world.lengthOffset(aim)) > 447600) {

                                    if(restartSide == 0) {

                                        setGameState((byte) 14);

                                        return;
                                    } else {

                                        setGameState((byte) 13);

                                        return;
                                    }
                                } else if(dx < -447600) {

                                    if(restartSide == 1) {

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

                                aim.copyFrom(ball.position);

                                setGameState((byte) 12);

                                break;
                            case 3:

                                // Cases 3, 4, 6 and 7 switch state only when ball.action is not
                                // 2. With action 2, cursor keeps tracking the ball. None of these
                                // cases falls through, because every path breaks.
                                if(ball.action != 2) {

                                    aim.copyFrom(ball.position);

                                    if(restartSide == 0) {

                                        setGameState((byte) 14);

                                        break;
                                    } else {

                                        setGameState((byte) 13);

                                        break;
                                    }
                                } else {

                                    cursor.copyFrom(ball.position);

                                    break;
                                }
                            case 4:

                                if(ball.action != 2) {

                                    aim.copyFrom(ball.position);

                                    if(restartSide == 1) {

                                        setGameState((byte) 14);

                                        break;
                                    } else {

                                        setGameState((byte) 13);

                                        break;
                                    }
                                } else {

                                    cursor.copyFrom(ball.position);

                                    break;
                                }
                            case 6:

                                if(ball.action != 2) {

                                    aim.copyFrom(ball.position);

                                    setGameState((byte) 15);

                                    break;
                                } else {

                                    cursor.copyFrom(ball.position);

                                    break;
                                }
                            case 7:

                                if(ball.action != 2) {

                                    aim.copyFrom(ball.position);

                                    setGameState((byte) 15);

                                    break;
                                } else {

                                    cursor.copyFrom(ball.position);

                                    break;
                                }
                            default:
                                break;
                        }

                        // The camera follows cursor while ball.action is 0 and follows carrier
                        // otherwise, so carrier must be non-null whenever the action is not 0.
                        if(ball.action == 0) {

                            setCamera(cursor.posX, cursor.posY);
                        } else {

                            setCamera(carrier.position.posX, carrier.position.posY);
                        }

                        // nearestTimer adds animSpeed every frame. Past 500 it puts 10000 back into
                        // column 0 of both nearest rows and clears nearestReady.
                        if((nearestTimer += animSpeed) > 500) {

                            nearestTimer = 0;

                            nearest[0][0] = 10000;
                            nearest[1][0] = 10000;

                            nearestReady = false;
                        }

                        // A goalkeeper is ticked only while sideOffset is past ±223800 on its
                        // side, or while it is in action 4. On the first frame across, when
                        // lastSideOffset is still inside, it goes back to its waypoint and
                        // setupMoving runs with a null name and value.
                        if(world.sideOffset < -223800 || leftGoalie.action == 4) {

                            if(world.lastSideOffset > -223800) {

                                leftGoalie.position.copyFrom(leftGoalie.waypoint);

                                leftGoalie.setupMoving(leftGoalie.slot, leftGoalie.team, leftGoalie.manual, null, null);
                            }

                            leftGoalie.tick(heldKey);
                        }

                        if(world.sideOffset > 223800 || rightGoalie.action == 4) {

                            if(world.lastSideOffset < 223800) {

                                rightGoalie.position.copyFrom(rightGoalie.waypoint);

                                rightGoalie.setupMoving(rightGoalie.slot, rightGoalie.team, rightGoalie.manual, null, null);
                            }

                            rightGoalie.tick(heldKey);
                        }

                        for(int i = 0; i < 10; i++) {

                            homePlayers[i].tick(heldKey);
                            awayPlayers[i].tick(heldKey);
                        }

                        nearestReady = true;

                        renderWorld(g);

                        // Above HIGH_BALL, the ball is drawn after the other sprites so it appears
                        // over them. Otherwise it is drawn first.
                        if(ball.turnTimer > 15) {

                            drawSprites(g);
                            ball.draw(g);
                        } else {

                            ball.draw(g);
                            drawSprites(g);
                        }

                        String minutes;

                        // Minutes and seconds are padded to two digits: 3 and 7 show as "03 : 07".
                        if(clockMinutes < 10) {

                            minutes = "0" + ("" + clockMinutes);
                        } else {

                            minutes = "" + clockMinutes;
                        }

                        String seconds;

                        if(clockSeconds < 10) {

                            seconds = "0" + ("" + clockSeconds);
                        } else {

                            seconds = "" + clockSeconds;
                        }

                        drawGlyphString(g, minutes + " : " + seconds, 180, 2, 2, -1);

                        // scoreText is built only when null, and is cached together with its
                        // width. State 9 sets it to null before play resumes, so a changed score
                        // is rebuilt.
                        if(scoreText == null) {

                            scoreWidth = (byte) measureMetric(scoreText = score[0] + "-" + score[1], 5);
                        }

                        drawSprite(g, 19, 2, 2, homeTeam);
                        // The rival flag is placed after the score text, at 16 + scoreWidth + 18
                        // from the left.
                        drawSprite(g, 19, 16 + scoreWidth + 18, 2, rivalTeam);

                        drawGlyphString(g, scoreText, 26, 4, 2, -1);

                        // messageShown is zeroed whenever the ball has no path, so the bottom-right
                        // message shows only while ball.pathTimer is set and messageShown is above 0.
                        if(ball.pathTimer == null) {

                            messageShown = 0;
                        }

                        if(messageShown > 0) {

                            drawGlyphString(g, message, 238 - measureMetric(message, 5), 313, 2, -1);
                        }

                        // Eight bars, 4 pixels wide, at x + 0, 5, ..., 35. They shade from yellow
                        // to red and grow in pairs from 5 to 11 pixels tall. Bar n (1-8) shows
                        // once shotPower exceeds 4 * (n - 1). Example: shotPower 10 shows three
                        // bars.
                        int x = offsetX + SCREEN_WIDTH - 45;
                        int y = offsetY + SCREEN_HEIGHT - 10;

                        g.setColor(0xffff00);

                        if(shotPower > 0) {

                            g.fillRect(x, y, 4, 5);
                        }

                        g.setColor(0xffdf00);

                        if(shotPower > 4) {

                            g.fillRect(x + 5, y, 4, 5);
                        }

                        g.setColor(0xffbf00);

                        if(shotPower > 8) {

                            g.fillRect(x + 10, y - 2, 4, 7);
                        }

                        g.setColor(0xff9f00);

                        if(shotPower > 12) {

                            g.fillRect(x + 15, y - 2, 4, 7);
                        }

                        g.setColor(0xff7f00);

                        if(shotPower > 16) {

                            g.fillRect(x + 20, y - 4, 4, 9);
                        }

                        g.setColor(0xff5f00);

                        if(shotPower > 20) {

                            g.fillRect(x + 25, y - 4, 4, 9);
                        }

                        g.setColor(0xff3f00);

                        if(shotPower > 24) {

                            g.fillRect(x + 30, y - 6, 4, 11);
                        }

                        g.setColor(0xff0f00);

                        if(shotPower > 28) {

                            g.fillRect(x + 35, y - 6, 4, 11);
                        }

                        // -6 leaves for screen 13, and the bottom HUD is skipped for this frame.
                        if(heldKey == -6) {

                            setScreen((byte) 13);

                            clearKeys();

                            return;
                        } else {

                            drawHudBottom(g);
                        }
                        break;
                    case 9:
                        if(stateFrame == 1) {

                            // On entry, whatever carrier holds is released. Its target is cleared and
                            // its action reduced modulo 8, or set to 1 when carrier.kind is 2. The ball
                            // is set free with waitTimer 20. States 10 to 15 begin with the same
                            // release.
                            clearKeys();

                            if(carrier != null && carrier.linked != null) {

                                carrier.linked = null;

                                if(carrier.kind != 2) {

                                    carrier.direction = -1;

                                    carrier.setAction((byte) (carrier.action % 8));
                                } else {

                                    carrier.setAction((byte) 1);
                                }

                                carrier.blocked = false;

                                carrier = null;

                                ball.setAction((byte) 0);
                                ball.waitTimer = 20;
                                ball.pathTimer = null;

                                // -10000 matches none of the key tests in this method, so a stale
                                // heldKey is not acted on.
                                heldKey = -10000;
                            }

                            ball.position.copyFrom(world.centerSpot);

                            ball.spawnAt(ball.position, new Point2D());

                            ball.setAction((byte) 0);
                            ball.waitTimer = 0;

                            initUnitTexts(restartSide);

                            frame = 0;

                            setCamera(ball.position.posX, ball.position.posY);

                            ball.waitTimer = 20;

                            formationShiftX = 0;
                            formationShiftY = 0;

                            nearestReady = false;

                            byte dir;

                            for(int i = 0; i < 10; i++) {

                                homePlayers[i].tick(-1);

                                // directionTo gives -1 when the two points coincide. 0 is used in
                                // that case, so setAction still gets a direction from 0 up.
                                if((dir = Point2D.directionTo(homePlayers[i].position.posX, homePlayers[i].position.posY, ball.position.posX, ball.position.posY)) == -1) {

                                    dir = 0;
                                }

                                homePlayers[i].direction = -1;

                                homePlayers[i].setAction((byte) (dir + 0));

                                awayPlayers[i].tick(-1);

                                if((dir = Point2D.directionTo(awayPlayers[i].position.posX, awayPlayers[i].position.posY, ball.position.posX, ball.position.posY)) == -1) {

                                    dir = 0;
                                }

                                awayPlayers[i].direction = -1;

                                awayPlayers[i].setAction((byte) (dir + 0));
                            }

                            // At each kickoff, unit 0 of the human side becomes currentPlayer
                            // again, with ball set to 0.
                            if(humanSide == 0) {

                                currentPlayer = homePlayers[0];
                            } else {

                                currentPlayer = awayPlayers[0];
                            }

                            currentPlayer.manual = 0;
                        } else {

                            int i;

                            // Play resumes in state 8 only on -6, 8 or 53. scoreText is nulled
                            // first so the scoreboard shows the current score.
                            if((i = popKey()) == 8 || i == -6 || i == 53) {

                                clearKeys();

                                heldKey = -10000;
                                ball.waitTimer = 0;

                                nearestReady = false;

                                scoreText = null;

                                setGameState((byte) 8);

                                return;
                            }
                        }

                        // The message box is drawn only on the first frame, and only when its text
                        // differs from statusText.
                        if(stateFrame == 1 && !getText(0, 0, -1).equals(statusText)) {

                            renderWorld(g);

                            ball.draw(g);

                            drawSprites(g);

                            drawMenuItem(g, getText(0, 0, -1), 0, 1, 8, 0,  4491331, 240, 30, 0, 0, false);
                        }
                        break;
                    case 10:
                        switch(stateFrame) {
                            case 1:

                                needsRedraw = true;

                                foulType = 0;

                                if(carrier != null && carrier.linked != null) {

                                    carrier.linked = null;

                                    carrier.direction = -1;
                                    carrier.setAction((byte) (carrier.action % 8));

                                    carrier.blocked = false;

                                    carrier = null;

                                    ball.setAction((byte) 0);
                                    ball.waitTimer = 20;
                                    ball.pathTimer = null;
                                }

                                setCamera(aim.posX, aim.posY);

                                // The restart waits while the ball is owned and on screen, or while
                                // heldKey is not -6, 8 or 53. stateFrame goes back to 0, so this
                                // branch runs again next frame, with cooldown 500 on every unit.
                                // Setup runs only on one of those keys while the ball is free or off
                                // screen.
                                if((ball.pathTimer != null && isInView(ball.position)) || (heldKey != 8 && heldKey != -6 && heldKey != 53)) {

                                    clearKeys();

                                    stateFrame = 0;

                                    ball.tick(-1);

                                    ball.waitTimer = 20;

                                    for(int i = 0; i < 10; i++) {

                                        homePlayers[i].cooldown = 500;

                                        homePlayers[i].tick(-1);

                                        awayPlayers[i].cooldown = 500;

                                        awayPlayers[i].tick(-1);
                                    }

                                    break;
                                }

                                heldKey = -10000;

                                stateFrame = 1;

                                setCamera(aim.posX, aim.posY);

                                ball.waitTimer = 100;

                                cObject unit1 = null;
                                cObject unit2 = null;

                                // restartSide picks the restarting team. Its unit nearest to aim
                                // (within 1000) moves onto aim. The nearest opponent goes to (+60,
                                // -30) from aim for restartSide 0, or (-60, +30) for restartSide 1. The ball
                                // also moves to aim. findNearestUnit must return a unit, or
                                // unit1.position throws.
                                switch(restartSide) {
                                    case 0:

                                        resetUnitPositions((byte) -1, (byte) -1, true);

                                        unit1 = findNearestUnit((byte) -1, (byte) 0, aim, 1000);
                                        unit1.position.copyFrom(aim);
                                        unit1.setup(unit1.slot, (byte) 0, (byte) 1, "", null, homeFormation);
                                        unit1.waypoint = ball.position;
                                        unit1.setAction((byte) 53);

                                        unit2 = findNearestUnit((byte)-1, (byte) 1, aim, 1000);
                                        unit2.position.setPosition(aim.posX + 60, aim.posY - 30);
                                        unit2.setup(unit2.slot, (byte) 1, (byte) 1, "", null, awayFormation);

                                        ball.position.copyFrom(aim);
                                        ball.spawnAt(ball.position, new Point2D());
                                        ball.setAction((byte) 0);

                                        ball.waitTimer = 0;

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
                                        unit1.position.copyFrom(aim);
                                        unit1.setup(unit1.slot, (byte) 1, (byte) 1, "", null, awayFormation);
                                        unit1.waypoint = ball.position;
                                        unit1.setAction((byte) 52);

                                        unit2 = findNearestUnit((byte)-1, (byte) 0, aim, 1000);
                                        unit2.position.setPosition(aim.posX - 60, aim.posY + 30);
                                        unit2.setup(unit2.slot, (byte) 0, (byte) 1, "", null, homeFormation);

                                        ball.position.copyFrom(aim);
                                        ball.spawnAt(ball.position, new Point2D());
                                        ball.setAction((byte) 0);

                                        ball.waitTimer = 0;

                                        if(humanSide == 1) {

                                            aim.posX -= 40;
                                            aim.posY += 20;
                                        }

                                        break;
                                }

                                // Every other unit is reset, while unit1 and unit2 keep their new
                                // places.
                                resetUnitPositionsExcept(unit1.team, unit1.slot, unit2.team, unit2.slot, true);

                                break;
                            case 2:

                                needsRedraw = true;

                                stateFrame = 1;

                                ball.tick(-1);

                                for(int i = 0; i < 10; i++) {

                                    homePlayers[i].cooldown = 500;

                                    homePlayers[i].tick(heldKey);

                                    awayPlayers[i].cooldown = 500;

                                    awayPlayers[i].tick(heldKey);
                                }

                                // Case 2 repeats while carrier is non-null. Once it is null,
                                // stateFrame is pushed to 2 so the next frame reaches the default
                                // branch, and the camera moves to chasers[restartSide].
                                if(carrier == null) {

                                    stateFrame = 2;

                                    aim.copyFrom(chasers[restartSide].position);

                                    setCamera(aim.posX, aim.posY);

                                    needsRedraw = false;
                                } else {

                                    setCamera(aim.posX, aim.posY);
                                }
                                break;
                            default:

                                needsRedraw = true;

                                setCamera(aim.posX, aim.posY);

                                byte b3 = ball.tick(-1);

                                for(int i = 0; i < 10; i++) {

                                    homePlayers[i].tick(heldKey);

                                    awayPlayers[i].tick(heldKey);
                                }

                                // Play returns to state 8 once ball.tick gives 0. statusText
                                // is cleared so the next message box is drawn.
                                if(b3 == 0) {

                                    statusText = "";

                                    setGameState((byte) 8);
                                }
                                break;
                        }
                        if(b && needsRedraw) {

                            needsRedraw = false;

                            switch(stateFrame) {
                                case 0:

                                    if(ball.pathTimer == null || !isInView(ball.position)) {

                                        if(!getText(0, 4, -1).equals(statusText)) {

                                            renderWorld(g);
                                            ball.draw(g);
                                            drawSprites(g);

                                            playMusic(3);

                                            drawMenuItem(g, getText(0, 4, -1), 0, 1, 8, 0,  4491331, 240, 30, 0, 0, false);
                                        }
                                    } else {

                                        renderWorld(g);
                                        ball.draw(g);

                                        drawSprites(g);
                                    }
                                    break;
                                case 1:

                                    renderWorld(g);

                                    // The marker at aim is drawn only for the human side. frame 0
                                    // and 1 swap the colours of its outer and inner ellipses,
                                    // which makes it blink.
                                    if(restartSide == humanSide) {

                                        // toScreen takes world coordinates plus the screen offset.
                                        // The clip limits drawing to the 20 by 10 ellipse.
                                        Point2D point2D = toScreen(aim.posX + offsetX, aim.posY + offsetY);

                                        g.setClip(point2D.posX - 10, point2D.posY - 5, 20, 10);

                                        if(frame == 1) {

                                            g.setColor(0);
                                        } else {

                                            g.setColor(0xffffff);
                                        }

                                        g.fillArc(point2D.posX - 10, point2D.posY - 5, 20, 10, 0, 360);

                                        if(frame == 0) {

                                            g.setColor(0);
                                        } else {

                                            g.setColor(0xffffff);
                                        }

                                        g.fillArc(point2D.posX - 4, point2D.posY - 2, 8, 4, 0, 360);
                                    }

                                    ball.draw(g);

                                    drawSprites(g);

                                    break;
                                default:

                                    renderWorld(g);
                                    ball.draw(g);
                                    drawSprites(g);
                                    break;
                            }
                        }
                        break;
                    case 11:
                        // State 11 hands the whole frame to runMatchFrame and returns to play when
                        // it gives 1.
                        if(runMatchFrame(g, b) == 1) {

                            setGameState((byte) 8);
                        }
                        break;
                    case 12:
                        setCamera(aim.posX, aim.posY);

                        switch(stateFrame) {
                            case 1:

                                needsRedraw = true;

                                if(carrier != null && carrier.linked != null) {

                                    carrier.linked = null;

                                    carrier.direction = -1;
                                    carrier.setAction((byte) (carrier.action % 8));

                                    carrier.blocked = false;

                                    carrier = null;

                                    ball.setAction((byte) 0);
                                    ball.waitTimer = 20;
                                    ball.pathTimer = null;

                                    heldKey = -10000;
                                }

                                if((ball.pathTimer != null && isInView(ball.position)) || (heldKey != 8 && heldKey != -6 && heldKey != 53)) {

                                    clearKeys();

                                    stateFrame = 0;

                                    ball.tick(-1);

                                    ball.waitTimer = 20;

                                    for(int i = 0; i < 10; i++) {
                                        homePlayers[i].cooldown = 500;
                                        homePlayers[i].tick(-1);
                                        awayPlayers[i].cooldown = 500;
                                        awayPlayers[i].tick(-1);
                                    }

                                    break;
                                }

                                heldKey = -10000;

                                stateFrame = 1;

                                ball.position.copyFrom(aim);

                                ball.spawnAt(ball.position, new Point2D());
                                ball.setAction((byte) 0);

                                ball.waitTimer = 0;

                                cObject unit1 = null;

                                // Unit 9 of the team other than restartSide is moved onto aim and
                                // given ball's position as its waypoint. Every other unit on
                                // that team is reset.
                                switch((restartSide + 1) % 2) {
                                    case 0:

                                        unit1 = homePlayers[9];
                                        unit1.position.copyFrom(aim);
                                        unit1.setup((byte) 9, (byte) 0, (byte) 1, "", null, homeFormation);
                                        unit1.waypoint = ball.position;
                                        resetUnitPositions((byte) 0, (byte) 9, true);
                                        break;
                                    case 1:

                                        unit1 = awayPlayers[9];
                                        unit1.position.copyFrom(aim);
                                        unit1.setup((byte) 9, (byte) 1, (byte) 1, "", null, awayFormation);
                                        unit1.waypoint = ball.position;
                                        resetUnitPositions((byte) 1, (byte) 9, true);
                                        break;
                                }

                                switch(restartSide) {
                                    case 0:

                                        // Action 48 or 49 depends on which side of the width
                                        // centre aim lies.
                                        homePlayers[9].setAction((byte) (world.widthOffset(aim) < 0 ? 48 : 49));
                                        break;
                                    case 1:

                                        awayPlayers[9].setAction((byte) (world.widthOffset(aim) < 0 ? 48 : 49));
                                        break;
                                }

                                break;
                            case 2:

                                needsRedraw = true;

                                stateFrame = 1;

                                ball.tick(-1);

                                for(int i = 0; i < 10; i++) {

                                    homePlayers[i].cooldown = 500;
                                    homePlayers[i].tick(heldKey);
                                    awayPlayers[i].cooldown = 500;
                                    awayPlayers[i].tick(heldKey);
                                }

                                if(carrier == null) {

                                    stateFrame = 2;
                                }
                                break;
                            default:

                                needsRedraw = true;

                                byte b3 = ball.tick(-1);

                                for(int i = 0; i < 10; i++) {

                                    homePlayers[i].tick(heldKey);
                                    awayPlayers[i].tick(heldKey);
                                }

                                if(b3 == 0) {

                                    statusText = "";

                                    setGameState((byte) 8);
                                }
                                break;
                        }
                        if(b && needsRedraw) {

                            needsRedraw = false;

                            switch(stateFrame) {
                                case 0:

                                    if(ball.pathTimer == null || !isInView(ball.position)) {

                                        if(!getText(0, 1, -1).equals(statusText)) {

                                            renderWorld(g);
                                            ball.draw(g);
                                            drawSprites(g);

                                            playMusic(3);

                                            drawMenuItem(g, getText(0, 1, -1), 0, 1, 8, 0, 4491331, 240, 30, 0, 0, false);
                                        }
                                    } else {

                                        renderWorld(g);
                                        ball.draw(g);

                                        drawSprites(g);
                                    }
                                    break;
                                case 1:

                                    renderWorld(g);

                                    cObject unit1 = null;

                                    switch(restartSide) {
                                        case 0:

                                            unit1 = homePlayers[9];
                                            break;
                                        case 1:

                                            unit1 = awayPlayers[9];
                                            break;
                                    }

                                    // In this frame the ball is drawn 30 above the restarting unit,
                                    // not at its own position.
                                    drawSprite(g, ball.palette, unit1.position.posX, unit1.position.posY - 30, ball.frameSize, ball.frameSource);

                                    drawSprites(g);

                                    break;
                                default:

                                    renderWorld(g);
                                    ball.draw(g);
                                    drawSprites(g);
                                    break;
                            }
                        }
                        break;
                    case 13:
                        switch(stateFrame) {
                            case 1:

                                needsRedraw = true;

                                if(carrier != null && carrier.linked != null) {

                                    carrier.linked = null;

                                    carrier.direction = -1;
                                    carrier.setAction((byte) (carrier.action % 8));

                                    carrier.blocked = false;

                                    carrier = null;

                                    ball.setAction((byte) 0);
                                    ball.waitTimer = 20;
                                    ball.pathTimer = null;

                                    heldKey = -10000;
                                }

                                setCamera(aim.posX, aim.posY);

                                if((ball.pathTimer != null && isInView(ball.position)) || (heldKey != 8 && heldKey != -6 && heldKey != 53)) {

                                    clearKeys();

                                    stateFrame = 0;

                                    ball.tick(-1);

                                    ball.waitTimer = 20;

                                    for(int i = 0; i < 10; i++) {
                                        homePlayers[i].cooldown = 500;
                                        homePlayers[i].tick(-1);
                                        awayPlayers[i].cooldown = 500;
                                        awayPlayers[i].tick(-1);
                                    }

                                    break;
                                }

                                heldKey = -10000;

                                stateFrame = 1;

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

                                ball.position.copyFrom(aim);

                                ball.spawnAt(ball.position, new Point2D());
                                ball.setAction((byte) 0);

                                ball.waitTimer = 0;

                                setCamera(aim.posX, aim.posY);

                                cObject unit1 = null;

                                switch((restartSide + 1) % 2) {
                                    case 0:

                                        unit1 = homePlayers[9];
                                        unit1.position.copyFrom(aim);
                                        unit1.setup((byte) 9, (byte) 0, (byte) 1, "", null, homeFormation);
                                        unit1.waypoint = ball.position;
                                        resetUnitPositions((byte) 0, (byte) 9, true);
                                        break;
                                    case 1:
                                        unit1 = awayPlayers[9];
                                        unit1.position.copyFrom(aim);
                                        unit1.setup((byte) 9, (byte) 1, (byte) 1, "", null, awayFormation);
                                        unit1.waypoint = ball.position;
                                        resetUnitPositions((byte) 1, (byte) 9, true);
                                        break;
                                }
                                switch(restartSide) {
                                    case 0:

                                        homePlayers[9].setAction((byte) offset);

                                        // The restarting unit gets ball 0 only when it is on the
                                        // human side.
                                        if(humanSide == 0) {

                                            homePlayers[9].manual = 0;
                                        }
                                        break;
                                    case 1:

                                        awayPlayers[9].setAction((byte) offset);

                                        if(humanSide == 1) {

                                            awayPlayers[9].manual = 0;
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

                                needsRedraw = true;

                                stateFrame = 1;

                                ball.tick(-1);

                                for(int i = 0; i < 10; i++) {

                                    homePlayers[i].cooldown = 500;
                                    homePlayers[i].tick(heldKey);
                                    awayPlayers[i].cooldown = 500;
                                    awayPlayers[i].tick(heldKey);
                                }

                                if(carrier == null) {

                                    stateFrame = 2;
                                    aim.copyFrom(chasers[restartSide].position);
                                    setCamera(aim.posX, aim.posY);
                                    needsRedraw = false;
                                } else {

                                    setCamera(aim.posX, aim.posY);
                                }
                                break;
                            default:

                                needsRedraw = true;

                                setCamera(aim.posX, aim.posY);

                                byte b3 = ball.tick(-1);

                                for(int i = 0; i < 10; i++) {
                                    homePlayers[i].tick(heldKey);
                                    awayPlayers[i].tick(heldKey);
                                }

                                if(b3 == 0) {

                                    statusText = "";

                                    setGameState((byte) 8);
                                }
                                break;
                        }
                        if(b && needsRedraw) {

                            needsRedraw = false;

                            switch(stateFrame) {
                                case 0:

                                    if(ball.pathTimer == null || !isInView(ball.position)) {

                                        if(!getText(0, 2, -1).equals(statusText)) {

                                            renderWorld(g);
                                            ball.draw(g);
                                            drawSprites(g);

                                            playMusic(3);

                                            drawMenuItem(g, getText(0, 2, -1), 0, 1, 8, 0,  4491331, 240, 30, 0, 0, false);
                                        }
                                    } else {

                                        renderWorld(g);
                                        ball.draw(g);

                                        drawSprites(g);
                                    }
                                    break;
                                case 1:

                                    renderWorld(g);

                                    if(restartSide == humanSide) {

                                        Point2D point2D = toScreen(aim.posX + offsetX, aim.posY + offsetY);

                                        g.setClip(point2D.posX - 10, point2D.posY - 5, 20, 10);

                                        if(frame == 1) {

                                            g.setColor(0);
                                        } else {

                                            g.setColor(0xffffff);
                                        }

                                        g.fillArc(point2D.posX - 10, point2D.posY - 5, 20, 10, 0, 360);

                                        if(frame == 0) {

                                            g.setColor(0);
                                        } else {

                                            g.setColor(0xffffff);
                                        }

                                        g.fillArc(point2D.posX - 4, point2D.posY - 2, 8, 4, 0, 360);

                                    }

                                    ball.draw(g);

                                    drawSprites(g);

                                    break;
                                default:

                                    renderWorld(g);
                                    ball.draw(g);
                                    drawSprites(g);
                                    break;
                            }
                        }
                        break;
                    case 14:
                        needsRedraw = true;

                        if(carrier != null && carrier.linked != null) {

                            carrier.linked = null;

                            carrier.direction = -1;
                            carrier.setAction((byte) (carrier.action % 8));

                            carrier.blocked = false;

                            carrier = null;

                            ball.setAction((byte) 0);
                            ball.waitTimer = 20;
                            ball.pathTimer = null;

                            heldKey = -10000;
                        }

                        // The same wait rule as states 10 to 13 applies. When it passes, the ball
                        // moves to goalkeeper (restartSide + 1) % 2 and play resumes at once in state
                        // 8, with no case 2 step.
                        if((ball.pathTimer != null && isInView(ball.position)) || (heldKey != 8 && heldKey != -6 && heldKey != 53)) {

                            clearKeys();

                            stateFrame = 0;

                            setCamera(aim.posX, aim.posY);

                            ball.tick(-1);

                            ball.waitTimer = 20;

                            for(int i = 0; i < 10; i++) {

                                homePlayers[i].cooldown = 500;

                                homePlayers[i].tick(-1);

                                awayPlayers[i].cooldown = 500;

                                awayPlayers[i].tick(-1);
                            }

                            if(b && needsRedraw) {

                                needsRedraw = false;

                                if(ball.pathTimer == null || !isInView(ball.position)) {

                                    if(!getText(0, 3, -1).equals(statusText)) {

                                        renderWorld(g);
                                        ball.draw(g);
                                        drawSprites(g);

                                        playMusic(3);

                                        drawMenuItem(g, getText(0, 3, -1), 0, 1, 8, 0,  4491331, 240, 30, 0, 0, false);
                                    }
                                } else {

                                    renderWorld(g);

                                    drawSprites(g);

                                    ball.draw(g);
                                }
                            }

                            break;
                        } else {

                            heldKey = -10000;

                            stateFrame = 1;

                            ball.position.copyFrom(goalkeepers[(restartSide + 1) % 2].position);

                            ball.spawnAt(ball.position, new Point2D());
                            ball.setAction((byte) 0);

                            ball.waitTimer = 0;

                            goalkeepers[(restartSide + 1) % 2].refreshNearby(true);

                            statusText = "";

                            setGameState((byte) 8);

                            return;
                        }
                    // State 14 leaves by break or return on both paths, so nothing falls into this
                    // case.
                    case 15:
                        switch(stateFrame) {
                            case 1:

                                needsRedraw = true;

                                if(carrier != null && carrier.linked != null) {

                                    carrier.linked = null;

                                    carrier.direction = -1;
                                    carrier.setAction((byte) (carrier.action % 8));

                                    carrier.blocked = false;

                                    carrier = null;

                                    ball.setAction((byte) 0);
                                    ball.waitTimer = 20;
                                    ball.pathTimer = null;

                                    heldKey = -10000;
                                }

                                setCamera(aim.posX, aim.posY);

                                // The test is reversed here. -6, 8 or 53 with the ball free sets up
                                // the next kickoff at once. With sideOffset above 0, restartSide is 0,
                                // the right goalkeeper gets action 1, and home and away units get
                                // 56 and 57. At the other end everything is swapped.
                                if(ball.pathTimer == null && (heldKey == 8 || heldKey == -6 || heldKey == 53)) {

                                    heldKey = -10000;

                                    if(world.sideOffset > 0) {

                                        restartSide = 0;

                                        rightGoalie.setAction((byte) 1);

                                        for(int i = 0; i < 10; i++) {

                                            homePlayers[i].setAction((byte) 56);
                                            awayPlayers[i].setAction((byte) 57);
                                        }
                                    } else {

                                        restartSide = 1;

                                        leftGoalie.setAction((byte) 1);

                                        for(int i = 0; i < 10; i++) {

                                            homePlayers[i].setAction((byte) 57);
                                            awayPlayers[i].setAction((byte) 56);
                                        }
                                    }

                                    ball.position.copyFrom(world.centerSpot);

                                    ball.spawnAt(ball.position, new Point2D());
                                    ball.setAction((byte) 0);

                                    ball.waitTimer = 0;

                                    stateFrame = 1;

                                    return;
                                }

                                clearKeys();

                                stateFrame = 0;

                                // If the ball has gone past ±512000 along the length, it is taken
                                // from its owner before the wait.
                                if(Math.abs(world.lengthOffset(ball.position)) > 512000) {

                                    ball.setAction((byte) 0);
                                    ball.waitTimer = 20;
                                    ball.pathTimer = null;

                                    heldKey = -10000;
                                }

                                ball.tick(-1);

                                ball.waitTimer = 20;

                                for(int i = 0; i < 10; i++) {

                                    homePlayers[i].cooldown = 500;

                                    homePlayers[i].tick(-1);

                                    awayPlayers[i].cooldown = 500;

                                    awayPlayers[i].tick(-1);
                                }

                                break;
                            default:

                                needsRedraw = true;

                                // Each frame aim moves (-4, +2) when sideOffset is above 0 and
                                // (+4, -2) otherwise. The scene ends when |sideOffset| drops below
                                // 20000, or on -6, 8 or 53.
                                if(world.sideOffset > 0) {

                                    aim.posX -= 4;
                                    aim.posY += 2;
                                } else {

                                    aim.posX += 4;
                                    aim.posY -= 2;
                                }

                                setCamera(aim.posX, aim.posY);

                                ball.tick(-1);

                                for(int i = 0; i < 10; i++) {

                                    homePlayers[i].tick(-1);
                                    awayPlayers[i].tick(-1);
                                }

                                if(Math.abs(world.sideOffset) >= 20000 && heldKey != 8 && heldKey != 53 && heldKey != -6) {

                                    break;
                                } else {

                                    statusText = "";

                                    // restartSide is flipped here, so state 9 gets the side opposite
                                    // to the one set when the wait ended.
                                    restartSide = (byte) ((restartSide + 1) % 2);

                                    playMusic(3);

                                    setGameState((byte) 9);

                                    return;
                                }
                        }

                        if(b && needsRedraw) {

                            needsRedraw = false;

                            switch(stateFrame) {
                                case 0:

                                    if(ball.pathTimer != null && isInView(ball.position)) {

                                        renderWorld(g);
                                        ball.draw(g);
                                        drawSprites(g);

                                        break;
                                    } else {
                                        if(getText(0, 8, -1).equals(statusText)) {

                                            break;
                                        }

                                        renderWorld(g);
                                        ball.draw(g);
                                        drawSprites(g);

                                        // The goal is counted here, in the drawing path, so it
                                        // only happens on a frame where b and needsRedraw are both
                                        // true. statusText is set right after, and the equality
                                        // test above then skips this block, so one goal is never
                                        // counted twice. sideOffset above 0 credits score[0],
                                        // otherwise score[1]. The same sign chose restartSide and the
                                        // goalkeeper in stateFrame 1 above.
                                        if(world.sideOffset > 0) {

                                            score[0]++;
                                        } else {

                                            score[1]++;
                                        }

                                        drawTurnPanel(g, true, homeTeam, score[0], rivalTeam, score[1]);

                                        statusText = getText(0, 8, -1);

                                        playMusic(5);
                                    }
                                    break;
                                default:

                                    renderWorld(g);

                                    drawSprites(g);
                                    break;
                            }
                        }
                        break;
                    case 16:
                        if(stateFrame == 1) {

                            needsRedraw = true;

                            clearKeys();

                            foulType = 0;

                            playMusic(6);

                            // halfTurns equals maxTurns only after the second half, so this branch
                            // is full time and the outer else is half time.
                            if(halfTurns == maxTurns) {

                                // At full time, a knockout match or any decided match gives every
                                // unit action 0x38 or 0x39 by the result, with 0x38 for the side
                                // ahead. A level knockout gives both sides 0x39. A level group
                                // match falls to the else, and units only turn toward the ball.
                                if(knockout || score[1] != score[0]) {

                                    for(int i = 0; i < 10; i++) {

                                        homePlayers[i].direction = -1;
                                        homePlayers[i].setAction(score[0] > score[1] ? (byte) 0x38 : (byte) 0x39);
                                        homePlayers[i].frameTimer = homePlayers[i].frameDuration;

                                        homePlayers[i].cooldown = 500;

                                        homePlayers[i].tick(-1);

                                        awayPlayers[i].direction = -1;
                                        awayPlayers[i].setAction(score[0] < score[1] ? (byte) 0x38 : (byte) 0x39);
                                        awayPlayers[i].frameTimer = awayPlayers[i].frameDuration;

                                        awayPlayers[i].cooldown = 500;

                                        awayPlayers[i].tick(-1);
                                    }
                                } else {

                                    for(int i = 0; i < 10; i++) {

                                        homePlayers[i].cooldown = 500;

                                        homePlayers[i].tick(-1);

                                        homePlayers[i].direction = -1;
                                        homePlayers[i].setAction((byte) (0 + Point2D.directionTo(homePlayers[i].position.posX, homePlayers[i].position.posY, ball.position.posX, ball.position.posY)));
                                        awayPlayers[i].cooldown = 500;

                                        awayPlayers[i].tick(-1);

                                        awayPlayers[i].direction = -1;

                                        awayPlayers[i].setAction((byte) (0 + Point2D.directionTo(awayPlayers[i].position.posX, awayPlayers[i].position.posY, ball.position.posX, ball.position.posY)));
                                    }
                                }
                            } else {

                                for(int i = 0; i < 10; i++) {

                                    homePlayers[i].cooldown = 500;

                                    homePlayers[i].tick(-1);

                                    homePlayers[i].direction = -1;

                                    homePlayers[i].setAction((byte) (0 + Point2D.directionTo(homePlayers[i].position.posX, homePlayers[i].position.posY, ball.position.posX, ball.position.posY)));

                                    awayPlayers[i].cooldown = 500;

                                    awayPlayers[i].tick(-1);

                                    awayPlayers[i].direction = -1;

                                    awayPlayers[i].setAction((byte) (0 + Point2D.directionTo(awayPlayers[i].position.posX, awayPlayers[i].position.posY, ball.position.posX, ball.position.posY)));
                                }
                            }
                        } else {

                            // Music plays only after the second half, and only while musicState is
                            // 0. It is 7 with secondOption or when score[0] leads, and 8 otherwise.
                            if(halfTurns != maxTurns >> 1 && musicState == 0) {

                                if(secondOption) {

                                    playMusic(7);
                                } else {

                                    if(score[0] > score[1]) {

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
                                // maxTurns, so the second half runs until clockMinutes reaches
                                // maxTurns. Example: maxTurns 8 restarts at 04 : 00 and ends when
                                // clockMinutes reaches 8.
                                if(halfTurns == maxTurns >> 1) {

                                    clockSeconds = 0;

                                    clockMinutes = (byte) (maxTurns >> 1);

                                    halfTurns = maxTurns;

                                    swapSides();

                                    restartSide = 0;

                                    playMusic(3);

                                    setGameState((byte) 9);

                                    return;
                                } else {

                                    clockSeconds = 0;
                                    clockMinutes = 0;

                                    // A level knockout at full time goes to the shootout in state
                                    // 17, with loadState and penaltyRound zeroed. The clock fields
                                    // were already reset just above.
                                    if(knockout && score[1] == score[0]) {

                                        loadState = 0;
                                        penaltyRound = 0;

                                        setGameState((byte) 17);

                                        return;
                                    }

                                    switch(gameMode) {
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

                        if(b && needsRedraw) {

                            needsRedraw = false;

                            // Text 6 is shown at half time and text 7 at full time, each drawn
                            // only when it differs from statusText.
                            if(!getText(0, halfTurns == maxTurns >> 1 ? 6 : 7, -1).equals(statusText)) {

                                renderWorld(g);
                                ball.draw(g);
                                drawSprites(g);

                                drawTurnPanel(g, false, homeTeam, score[0], rivalTeam, score[1]);

                                drawMenuItem(g, getText(0, halfTurns == maxTurns >> 1 ? 6 : 7, -1), 0, 1, 8, 0,  4491331, 240, 30, 0, 0, false);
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

                                // Each kick starts by swapping sides, putting the ball at (-14, +7)
                                // from the away goal, and ticking every unit once. runMatchFrame
                                // takes over in loadState 1.
                                swapSides();

                                initUnitTexts((byte) -1);

                                aim.setPosition(world.awayGoal.posX - 14, world.awayGoal.posY + 7);

                                ball.position.copyFrom(aim);

                                ball.spawnAt(ball.position, new Point2D());
                                ball.setAction((byte) 0);

                                ball.waitTimer = 0;
                                ball.pathTimer = null;

                                setCamera(aim.posX, aim.posY);

                                ball.tick(-1);

                                ball.waitTimer = 20;

                                nearestReady = false;

                                for(int i = 0; i < 10; i++) {

                                    homePlayers[i].cooldown = 500;

                                    homePlayers[i].tick(heldKey);

                                    awayPlayers[i].cooldown = 500;

                                    awayPlayers[i].tick(heldKey);
                                }

                                restartSide = 0;
                                loadState = 1;
                                stateFrame = 0;

                                clearKeys();

                                break;
                            case 1:

                                if(runMatchFrame(g, b) == 1) {

                                    loadState = 2;
                                    selected = 0;
                                    stateFrame = 0;
                                }
                                // -6 during a kick leaves for screen 13.
                                if(heldKey == -6) {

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
                                // loadState 3 starts with stateFrame 0, so the outcome is drawn
                                // once, on the next frame.
                                if((selected = (byte) runPlayFrame(g)) != previous && previous == 2) {

                                    selected = 2;
                                    loadState = 3;
                                    stateFrame = 0;

                                    return;
                                } else if(selected == 1) {

                                    selected = 1;
                                    loadState = 3;
                                    stateFrame = 0;

                                    return;
                                }
                                break;
                            case 3:
                                if(stateFrame == 1) {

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

                                        drawMenuItem(g, getText(0, 10, -1) + " "  + s, 0, 1, 8, 0,  4491331, 240, 30, 0, 0, false);

                                        drawTurnPanel(g, false, homeTeam, score[0], rivalTeam, score[1]);

                                        if(!secondOption && score[0] < score[1]) {

                                            playMusic(8);
                                        } else {

                                            playMusic(7);
                                        }
                                        break;
                                    } else {

                                        if(selected == 2) {

                                            drawMenuItem(g, getText(0, 8, -1), 0, 1, 8, 0,  4491331, 240, 30, 0, 0, false);

                                            // Row penaltyRound / 2, column penaltyRound % 2. The
                                            // value is 1 for a goal, 0 for a miss and -1 for not
                                            // taken. The table has 20 rows, so penaltyRound must
                                            // stay below 40.
                                            penaltyResults[penaltyRound/2][penaltyRound%2] = 1;

                                            score[0]++;
                                        } else {

                                            drawMenuItem(g, getText(0, 9, -1), 0, 1, 8, 0,  4491331, 240, 30, 0, 0, false);

                                            penaltyResults[penaltyRound/2][penaltyRound%2] = 0;
                                        }

                                        // The panel order alternates with penaltyRound: odd kicks
                                        // list the home team first, even rounds the rival.
                                        if(penaltyRound % 2 != 0) {

                                            drawTurnPanel(g, false, homeTeam, score[0], rivalTeam, score[1]);
                                        } else {

                                            drawTurnPanel(g, false, rivalTeam, score[1], homeTeam, score[0]);
                                        }

                                        break;
                                    }
                                } else if((heldKey = popKey()) == -6 || heldKey == 8 || heldKey == 53) {

                                    // This is the same end test as the result frame above. With
                                    // gameMode 0 the bracket moves on (state 20); other modes go
                                    // to screen 0.
                                    if(penaltyRound % 2 == 1 && penaltyRound / 2 > 3 && Math.abs(score[0] - score[1]) > 0) {

                                        if(gameMode == 0) {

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
                        switch(stateFrame) {
                            case 1:

                                needsRedraw = true;

                                resetBar();

                                break;
                            case 2:

                                needsRedraw = true;

                                // loadState -2, left by the previous match, triggers
                                // resetGame(false) once before the group screen loads.
                                if(loadState == -2) {

                                    resetGame(false);

                                    loadState = 0;
                                }

                                gameMode = 0;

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

                                homeFormation = -1;
                                awayFormation = -1;

                                knockout = false;

                                break;
                            case 3:

                                needsRedraw = true;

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
                                        awayFormation = (byte) Integer.parseInt(Texts.teamTable[rivalTeam][4]);

                                        break;
                                    case 1:
                                        if(bracketReady) {

                                            // Before each of rounds 1 to 3, the other two teams'
                                            // match from the previous round is filled in with
                                            // random(4) goals each. Together with the home games 0
                                            // v 1, 0 v 2 and 0 v 3, every pair plays once: 2 v 3,
                                            // then 1 v 3, then 1 v 2. Nothing is filled in until
                                            // bracketReady has been set by an earlier pass through
                                            // this step.
                                            recordMatch(nextRandom(4), nextRandom(4), 2, 3);
                                        }

                                        rivalTeam = groupTeams[2];
                                        awayFormation = (byte) Integer.parseInt(Texts.teamTable[rivalTeam][4]);

                                        break;
                                    case 2:

                                        if(bracketReady) {

                                            recordMatch(nextRandom(4), nextRandom(4), 1, 3);
                                        }

                                        rivalTeam = groupTeams[3];
                                        awayFormation = (byte) Integer.parseInt(Texts.teamTable[rivalTeam][4]);

                                        break;
                                    case 3:

                                        if(bracketReady) {

                                            recordMatch(nextRandom(4), nextRandom(4), 1, 2);
                                        }

                                        // groupWinner and group hold two groupTeams slots from
                                        // pickBestTeam. When neither is 0, the home team's slot,
                                        // the confirm below ends the tournament at screen 0
                                        // instead of moving to state 20.
                                        groupWinner = pickBestTeam((byte) -1);
                                        group = pickBestTeam(groupWinner);

                                        break;
                                }

                                byte phase = round;

                                // The saves run while round is one lower than the round just
                                // entered. At round 3 with the home team out, it is -1 (no
                                // tournament) instead. round is restored from phase right after.
                                round = (byte) (round - 1);

                                if(phase == 3 && groupWinner != 0 && group != 0) {

                                    round = -1;
                                }

                                saveState(1);
                                saveState(2);
                                saveState(3);
                                saveState(4);
                                saveState(5);
                                saveState(6);

                                bracketReady = true;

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

                                            if(groupWinner != 0 && group != 0) {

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

                        if(b) {

                            if(needsRedraw) {

                                needsRedraw = false;

                                switch(stateFrame) {
                                    case 1:
                                    case 2:

                                        drawProgressBar(g, 3, true, getText(4, 2, -1));

                                        break;
                                    case 3:

                                        drawBackground(g);

                                        if(round < 3) {

                                            drawMenuItem(g, getText(2, 4, 0), 0, 1, 8, 0, 4491331, 240, 30, 0, 0, false);
                                        }

                                        int i = 120 - (images[20].getWidth() >> 1);
                                        int i1 = 160 - (images[20].getHeight() >> 1);

                                        drawSprite(g, 20, i, i1, 0);

                                        g.setColor(0xffffff);

                                        // The five columns are w / 9 wide and start 4/9 of the way
                                        // across the table image. Example: width 216 gives
                                        // 24-pixel columns starting 96 in.
                                        int i2 = i + 4*images[20].getWidth()/9;
                                        int i3 = 5*images[20].getWidth()/9/5;

                                        g.drawLine(offsetX + i2, offsetY + i1 + 2, offsetX + i2, offsetY + i1 + images[20].getHeight() - 4);
                                        g.drawLine(offsetX + i2 + i3, offsetY + i1 + 2, offsetX + i2 + i3, offsetY + i1 + images[20].getHeight() - 4);
                                        g.drawLine(offsetX + i2 + i3*2, offsetY + i1 + 2, offsetX + i2 + i3*2, offsetY + i1 + images[20].getHeight() - 4);
                                        g.drawLine(offsetX + i2 + i3*3, offsetY + i1 + 2, offsetX + i2 + i3*3, offsetY + i1 + images[20].getHeight() - 4);
                                        g.drawLine(offsetX + i2 + i3*4, offsetY + i1 + 2, offsetX + i2 + i3*4, offsetY + i1 + images[20].getHeight() - 4);

                                        g.drawRect(offsetX + i + 2, offsetY + i1 + 3, images[20].getWidth() - 5, images[20].getHeight() - 6);

                                        i1 += 10;

                                        drawGlyphString(g, getText(2, 4, 1), i + 3, i1 + 2, 0, -1);
                                        drawGlyphString(g, getText(2, 4, 2), i2 + i3/2, i1, 2, 1);
                                        drawGlyphString(g, getText(2, 4, 3), i2 + i3*1 + i3/2, i1, 2, 1);
                                        drawGlyphString(g, getText(2, 4, 4), i2 + i3*2 + i3/2, i1, 2, 1);
                                        drawGlyphString(g, getText(2, 4, 5), i2 + i3*3 + i3/2, i1, 2, 1);
                                        drawGlyphString(g, getText(2, 4, 8), i2 + i3*4 + i3/2, i1, 2, 1);

                                        i1 += 6;

                                        int i4 = images[20].getHeight() - 16;

                                        for(int i5 = 0; i5 < 4; i5++) {

                                            i1 += i4 / 5;

                                            drawGlyphString(g, getText(6, groupTeams[i5], -1), i + 4, i1, 2, -1);
                                            drawGlyphString(g, ""+ groupTable[i5][0], i2 + i3/2, i1, 2, 1);
                                            drawGlyphString(g, ""+ groupTable[i5][1], i2 + i3 + i3/2, i1, 2, 1);
                                            drawGlyphString(g, ""+ groupTable[i5][2], i2 + i3*2 + i3/2, i1, 2, 1);
                                            drawGlyphString(g, ""+ groupTable[i5][3], i2 + i3*3 + i3/2, i1, 2, 1);
                                            // Column 6 of groupTable is shown in the last place.
                                            // Columns 4 and 5 are not drawn.
                                            drawGlyphString(g, ""+ groupTable[i5][6], i2 + i3*4 + i3/2, i1, 2, 1);
                                        }

                                        if(round == 3) {

                                            drawMenuItem(g, getText(6, groupTeams[groupWinner], -1) + " " + getText(2, 4, 11), 2, 1, 9, 1, 4491331, 240, 14, 0, 260, false);
                                            drawMenuItem(g, getText(6, groupTeams[group], -1) + " " + getText(2, 4, 11), 2, 1, 9, 1, 4491331, 240, 14, 0, 274, false);
                                        }
                                        break;
                                }
                            }

                            if(round == 3) {

                                if(groupWinner != 0 && group != 0) {

                                    drawMenuItem(g, getText(2, 4, 10), 0, 1, 8, frame == 0 ? 2 : 1, frame == 0 ? 11158596 : 13097314, 240, 30, 0, 0, false);
                                } else {

                                    drawMenuItem(g, getText(2, 4, 9), 0, 1, 8, frame == 0 ? 2 : 1, frame == 0 ? 11158596 : 13097314, 240, 30, 0, 0, false);
                                }
                            }
                        }
                        break;
                    case 20:
                        switch(stateFrame) {
                            case 1:

                                needsRedraw = true;

                                resetBar();

                                break;
                            case 2:

                                needsRedraw = true;

                                // groupTable is dropped once the knockout starts.
                                if(loadState == -2) {

                                    groupTable = null;

                                    resetGame(false);

                                    loadState = 0;
                                }

                                gameMode = 0;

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

                                homeFormation = -1;
                                awayFormation = -1;

                                knockout = true;

                                break;
                            case 3:

                                switch(round) {
                                    case 3:
                                        if(bracketReady) {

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

                                            // The groupWinner team lands in a random slot 0-3 of row
                                            // 0, and the group team in a random slot 4-7. Slots
                                            // 0-3 only feed slot 0 of row 2 and slots 4-7 only
                                            // feed slot 1, so the two can meet no earlier than the
                                            // last row.
                                            bracket[round - 3][k = nextRandom(4)] = groupTeams[groupWinner];

                                            int j;

                                            bracket[round - 3][j = nextRandom(4) + 4] = groupTeams[group];

                                            // bracketSlot follows the home team. If it topped the
                                            // group (groupWinner 0), it is the slot in 0-3,
                                            // otherwise the slot in 4-7. group is reused from here
                                            // on as a half index for drawing.
                                            if(groupWinner == 0) {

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

                                                j = nextRandom(vector.size());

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

                                        homeFormation = (byte) Integer.parseInt(Texts.teamTable[homeTeam][4]);
                                        awayFormation = (byte) Integer.parseInt(Texts.teamTable[rivalTeam][4]);

                                        needsRedraw = true;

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

                                                    if(nextRandom(2) == 1) {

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

                                                homeFormation = (byte) Integer.parseInt(Texts.teamTable[homeTeam][4]);
                                                awayFormation = (byte) Integer.parseInt(Texts.teamTable[rivalTeam][4]);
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

                                bracketReady = true;

                                round = next;

                                group = 0;

                                needsRedraw = true;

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
                        if(b) {

                            if(needsRedraw) {

                                needsRedraw = false;

                                switch(stateFrame) {
                                    case 1:
                                    case 2:

                                        drawProgressBar(g, 3, true, getText(4, 2, -1));

                                        break;
                                    default:

                                        drawBackground(g);

                                        if(bracketSlot != -1) {

                                            drawMenuItem(g, getText(0, 14 + (round - 3), 0), 0, 1, 8, 0, 4491331, 240, 30, 0, 0, false);
                                        } else {

                                            drawMenuItem(g, getText(0, 11, 0), 0, 1, 8, 0, 4491331, 240, 30, 0, 0, false);
                                        }

                                        // Once round - 3 is 4 or more with the home team still in,
                                        // the bracket is replaced by image 23 and the home flag.
                                        if(round - 3 >= 4 && bracketSlot != -1) {

                                            drawBackground(g);

                                            if(images[23] != null) {

                                                drawSprite(g, 23, 120 - images[23].getWidth() / 2, 160 - images[23].getHeight() / 2, -1);
                                            }

                                            drawSprite(g, 19, 112, 155, homeTeam);

                                            break;
                                        } else {

                                            g.setClip(offsetX, offsetY, SCREEN_WIDTH, SCREEN_HEIGHT);

                                            g.setColor(0);

                                            int i;

                                            // The connector lines use spacings of 26, 48 and 80
                                            // pixels for the rows of 8, 4 and 2, and each
                                            // even-indexed line is joined to the next one across
                                            // the top.
                                            for(i = 0; i < 8; i++) {

                                                g.drawLine(offsetX + 26*(i + 1), offsetY + 230, offsetX + 26*(i + 1), offsetY + 275);

                                                if(i%2 == 0) {

                                                    g.drawLine(offsetX + 26*(i + 1), offsetY + 230, offsetX + 26*(i + 2), offsetY + 230);
                                                }
                                            }
                                            for(i = 0; i < 4; i++) {

                                                g.drawLine(offsetX + 48*(i + 1), offsetY + 185, offsetX + 48*(i + 1), offsetY + 230);

                                                if(i%2 == 0) {

                                                    g.drawLine(offsetX + 48*(i + 1), offsetY + 185, offsetX + 48*(i + 2), offsetY + 185);
                                                }
                                            }
                                            for(i = 0; i < 2; i++) {

                                                g.drawLine(offsetX + 80*(i + 1), offsetY + 140, offsetX + 80*(i + 1), offsetY + 185);

                                                if(i%2 == 0) {

                                                    g.drawLine(offsetX + 80, offsetY + 140, offsetX + 160, offsetY + 140);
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

                                                        drawSprite(g, 19, i6*(k + 1) - 8, 320 - i4*45 - 5, bracket[i3][k + group*i5]);
                                                    }

                                                    // The final round has no next row to cross losers out against
                                                    if(i3 + 1 < bracket.length && bracket[i3 + 1][(k + group*i5)/2] != -1 && bracket[i3 + 1][(k + group*i5)/2] != bracket[i3][k + group*i5]) {

                                                        g.setColor(0xff0000);

                                                        g.drawLine(offsetX + i6*(k + 1) - 8, offsetY + (320 - i4*45) - 5, offsetX + i6*(k + 1) + 8, offsetY + (320 - i4*45) + 5);
                                                        g.drawLine(offsetX + i6*(k + 1) - 8, offsetY + (320 - i4*45) + 5, offsetX + i6*(k + 1) + 8, offsetY + (320 - i4*45) - 5);
                                                    }
                                                }
                                            }

                                            break;
                                        }
                                }
                            }

                            if(round - 3 > 3 && bracketSlot != -1) {

                                drawMenuItem(g, getText(0, 18, 0), 0, 1, 8, frame == 0 ? 2 : 1, frame == 0 ? 11158596 : 13097314, 240, 30, 0, 0, false);

                                drawMenuItem(g, getText(6, homeTeam, -1), 0, 1, 8, frame == 0 ? 2 : 1, frame == 0 ? 11158596 : 13097314, 240, 30, 0, 288, false);
                            }
                        }
                        break;
                    case 21:
                    case 22:

                        if(stateFrame == 1) {

                            needsRedraw = true;
                        }
                        switch(gameMode) {
                            case 0:

                                // With gameMode 0, stadium is not chosen by the player. It is set
                                // once to a random 0-7, from Math.abs of nextInt % 8, and kept
                                // until the team pick puts it back to -1. The menu's return value
                                // is not used.
                                if(stadium == -1) {

                                    stadium = (byte) Math.abs(new Random().nextInt() % 8);
                                }

                                int choice;

                                if((choice = drawSelectionMenu(g, b)) != -1) {

                                    setGameState((byte) 24);
                                }
                                break;
                            default:

                                stadium = -1;

                                // Outside gameMode 0, the player's choice from drawSelectionMenu
                                // is stored in stadium. -1 means nothing is chosen yet, and the
                                // state stays here.
                                if((stadium = (byte) drawSelectionMenu(g, b)) != -1) {

                                    setGameState((byte) 23);
                                }
                                break;
                        }
                        break;
                    case 23:
                    case 24:

                        if(stateFrame == 1) {

                            needsRedraw = true;
                        }
                        switch(gameMode) {
                            case 0:

                                if(weather == -1) {

                                    // A random weather works like this: a remainder of 1, one
                                    // chance in three, gives 1 or 2 with equal chance, and
                                    // anything else gives 0. State 5 loads image 50 + weather only
                                    // when it is above 0, but always passes 50 + weather to cWorld.
                                    if((weather = (byte) Math.abs(new Random().nextInt() % 3)) == 1) {

                                        weather = (byte) (Math.abs(new Random().nextInt() % 2) + 1);
                                    } else {

                                        weather = 0;
                                    }
                                }
                                byte choice;

                                if((choice = (byte) drawSettingsMenu(g, b)) != -1) {

                                    setGameState((byte) 3);
                                }
                                break;
                            default:

                                weather = -1;

                                if((weather = (byte) drawSettingsMenu(g, b)) != -1) {

                                    setGameState((byte) 3);
                                }
                                break;
                        }
                        break;
                }

                // The HUD is drawn after the state's own drawing. State 8 draws its own bottom
                // HUD, and states 19 and 20 add the top HUD only after their loading steps
                // (stateFrame > 2).
                switch(gameState) {
                    case 1:
                    case 3:
                    case 4:

                        if(stateFrame > 0) {

                            drawHudTop(g);

                            drawHudRight(g);
                        }
                        break;
                    case 2:

                        if(gameMode != 0) {

                            drawHudTop(g);

                            drawHudRight(g);
                        } else {

                            drawHudTop(g);
                        }
                        break;
                    case 6:
                    case 9:
                    case 15:
                    case 16:

                        drawHudTop(g);

                        break;
                    case 8:

                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:

                        if(stateFrame == 0) {

                            drawHudTop(g);
                        }
                        break;
                    case 19:
                    case 20:

                        if(stateFrame > 2) {

                            drawHudTop(g);
                        }
                        break;
                }
            }
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }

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
                // currentTrack and musicState keep their old values.
                midiPlayer = Manager.createPlayer("m".getClass().getResourceAsStream("/res/s" + track + ".mid"), "audio/midi");
                midiPlayer.realize();
                midiPlayer.addPlayerListener(instance);
            } else {
                midiPlayer.stop();
            }
            midiPlayer.start();
            currentTrack = track;
            musicState = 1;
        } catch (Exception ex) {
        }
    }

    @Override
    public void playerUpdate(Player player, String event, Object data) {
        // Tracks 7 and 8 leave musicState at 1 after they stop or end; other tracks clear it.
        if ((event == PlayerListener.STOPPED || event == PlayerListener.END_OF_MEDIA) && (currentTrack != 7 && currentTrack != 8)) {
            musicState = 0;
        }
    }

    /**
     * arrowAnim[2] builds up animSpeed each call, and every arrowAnim[3] units the frame
     * arrowAnim[0] advances, wrapping at arrowAnim[1]. After a reset (500, 2) with animSpeed 50,
     * the frame flips every 10 calls.
     */
    private static void advanceAnimation() {
        arrowAnim[2] += animSpeed;
        if (arrowAnim[2] >= arrowAnim[3]) {
            arrowAnim[2] = 0;
            arrowAnim[0]++;
            if (arrowAnim[0] >= arrowAnim[1]) {
                arrowAnim[0] = 0;
            }
        }
    }

    private static void initLayout(boolean reset) {
        menuLayout[0] = 0;
        menuLayout[1] = 4;
        menuLayout[2] = 0;
        menuLayout[3] = 120;
        menuLayout[4] = 0;
        menuLayout[5] = 2;
        menuLayout[6] = 0;
        menuLayout[7] = 0;
        if (reset) {
            arrowAnim[0] = 0;
            arrowAnim[1] = 2;
            arrowAnim[2] = 0;
            arrowAnim[3] = 500;
            arrowAnim[4] = 0;
            arrowAnim[5] = 0;
            arrowAnim[6] = 0;
            arrowAnim[7] = 0;
        }
    }

    private static void setScreen(byte screen) {
        needsRedraw = true;
        // Only one screen of history is kept, so a second setScreen overwrites the screen that
        // restorePreviousScreen would return to.
        previousState = state;
        state = screen;
        stateFrame = 0;
        selected = 0;
        elapsed = 0;
        initLayout(true);
    }

    private static void restorePreviousScreen() {
        needsRedraw = true;
        state = previousState;
        stateFrame = 0;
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
        if (state == 0 && stateFrame == 1) {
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
        g.setClip(offsetX, offsetY, SCREEN_WIDTH, SCREEN_HEIGHT);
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
            // into arrowAnim[4..7], at x 0 and 208.
            if (images[3] == null) {
                drawGlyphString(g, "<", 4, top + textY, fontKind, -1);
                drawGlyphString(g, ">", 230, top + textY, fontKind, -1);
            } else {
                short half = (short) (height / 2);
                if (height % 2 == 1) {
                    half = (short) (half + 1);
                }
                short offset = (short) (half - 16);
                arrowAnim[4] = 0;
                arrowAnim[5] = (short) (top + offset);
                arrowAnim[6] = 208;
                arrowAnim[7] = (short) (top + offset);
            }
        }
        return textY;
    }

    /**
     * Runs one call of the front-end: the input and step logic of the current screen, then its
     * drawing when draw is true. Full repaints happen only when needsRedraw is set. The cursor and
     * animation sprites are drawn on every drawing call on top of the last repaint. stateFrame is
     * the step counter of the current screen, raised by one per call until it reaches 10, so each
     * step below 10 runs at most once per visit.
     */
    private static void updateAndDraw(Graphics g, boolean draw) {

        // Step 1 of every screen runs on the call that raises stateFrame to 1.
        if (stateFrame < 10) {
            stateFrame = (byte) (stateFrame + 1);
        }

        switch (state) {

            case 0: // ===== Loading / intro =====
                switch (stateFrame) {
                    case 1:
                        resetBar();
                        needsRedraw = true;
                        break;

                    case 2:
                        needsRedraw = true;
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
                        needsRedraw = true;
                        break;

                    case 4:
                        needsRedraw = true;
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
                        if (menuLayout == null) {
                            menuLayout = new short[8];
                        }
                        if (arrowAnim == null) {
                            arrowAnim = new short[8];
                        }
                        initLayout(true);
                        needsRedraw = true;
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
                        needsRedraw = true;
                        break;

                    case 7:
                        needsRedraw = false;
                        if (!needsRedraw) {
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
                            needsRedraw = true;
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
                                needsRedraw = true;
                                initLayout(false);
                                break;

                            case 6:
                            case 54:
                            case 56:
                            case 5:
                                selected = 1;
                                needsRedraw = true;
                                initLayout(false);
                                break;

                            default:
                                break;
                        }
                        break;
                }

                if (draw) {
                    if (needsRedraw) {
                        needsRedraw = false;
                        switch (stateFrame) {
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
                                        // menuLayout[7] holds the top y of the highlighted row.
                                        // The cursor sprites are drawn at that y + 15 - 8, where
                                        // 15 is half the 30-pixel row height. For example, row 123
                                        // puts the cursors at y 130.
                                        menuLayout[7] = rowY;
                                    }
                                    rowY = 153;
                                    offset = drawMenuItem(g, "", 0, -1, 8, selected == 1 ? 2 : 1,
                                            selected == 1 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                                    drawGlyphString(g, getText(3, 0, 2), 120, offset + rowY, 0, 1);
                                    if (selected == 1) {
                                        menuLayout[7] = rowY;
                                    }
                                }
                                break;
                        }
                    }

                    // The cursors and the animated pair are drawn only from step 7 on, when the
                    // menu rows are on screen and menuLayout[7] has a row value.
                    if (stateFrame > 6) {
                        drawSprite(g, 24, 4, menuLayout[7] + 15 - 8, 5);
                        drawSprite(g, 24, 220, menuLayout[7] + 15 - 8, 5);
                        advanceAnimation();
                        // advanceAnimation runs first, so these draw with this call's values.
                        // arrowAnim[0] picks the frame pair, [4],[5] are the first position and
                        // [6],[7] the second.
                        drawSprite(g, 3, arrowAnim[4], arrowAnim[5], arrowAnim[0] == 0 ? 3 : 1);
                        drawSprite(g, 3, arrowAnim[6], arrowAnim[7], arrowAnim[0] == 0 ? 2 : 0);
                    }
                }
                break;

            case 1: // ===== Main menu =====
                if (stateFrame == 1) {
                    playMusic(0);
                    loadImage(2);
                    loadImage(3);
                    loadImage(8);
                    loadImage(9);
                    gameState = 0;
                    selected = 0;
                    needsRedraw = true;
                } else {
                    // From 10 on, the first increment of the method no longer applies, so this is
                    // the only one, adding one step per call. The idle branch below starts once
                    // stateFrame reaches 80, which is 70 calls after 10 with no key taking
                    // stateFrame back down.
                    if (stateFrame >= 10) {
                        stateFrame = (byte) (stateFrame + 1);
                    }

                    if (!(stateFrame >= 80)) {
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
                                needsRedraw = true;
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
                                needsRedraw = true;
                                break;

                            default:
                                break;
                        }
                    } else {
                        // Idle branch: the menu repaints on every call, and any key other than the
                        // -10000 value drops stateFrame back to 10. That key is consumed here, so
                        // it does not also move the selection.
                        needsRedraw = true;
                        if (stateFrame == 160) {
                            playMusic(0);
                        }
                        int key = popKey();
                        if (key != -10000) {
                            stateFrame = 10;
                        }
                    }
                }

                if (draw) {
                    if (needsRedraw) {
                        needsRedraw = false;
                        drawBackground(g);
                        drawMenuItem(g, getText(3, 1, 0), 2, 1, 9, 0, 0x448843, 240, 14, 0, 64, true);
                        short rowY = 78;
                        int offset = drawMenuItem(g, "", 0, -1, 8, selected == 0 ? 2 : 1,
                                selected == 0 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                        drawGlyphString(g, getText(3, 1, 1), 120, offset + rowY, 0, 1);
                        if (selected == 0) {
                            menuLayout[7] = rowY;
                        }
                        rowY = 108;
                        offset = drawMenuItem(g, "", 0, -1, 8, selected == 1 ? 2 : 1,
                                selected == 1 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                        drawGlyphString(g, getText(3, 1, 2), 120, offset + rowY, 0, 1);
                        if (selected == 1) {
                            menuLayout[7] = rowY;
                        }
                        rowY = 138;
                        offset = drawMenuItem(g, "", 0, -1, 8, selected == 2 ? 2 : 1,
                                selected == 2 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                        drawGlyphString(g, getText(3, 1, 3), 120, offset + rowY, 0, 1);
                        if (selected == 2) {
                            menuLayout[7] = rowY;
                        }
                        rowY = 168;
                        offset = drawMenuItem(g, "", 0, -1, 8, selected == 3 ? 2 : 1,
                                selected == 3 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                        drawGlyphString(g, getText(3, 1, 4), 120, offset + rowY, 0, 1);
                        if (selected == 3) {
                            menuLayout[7] = rowY;
                        }
                        rowY = 198;
                        offset = drawMenuItem(g, "", 0, -1, 8, selected == 4 ? 2 : 1,
                                selected == 4 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                        // Row 4 shows text 6 and row 5 shows text 5, so the labels follow the
                        // screen order chosen above rather than the text order.
                        drawGlyphString(g, getText(3, 1, 6), 120, offset + rowY, 0, 1);
                        if (selected == 4) {
                            menuLayout[7] = rowY;
                        }
                        rowY = 228;
                        offset = drawMenuItem(g, "", 0, -1, 8, selected == 5 ? 2 : 1,
                                selected == 5 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                        drawGlyphString(g, getText(3, 1, 5), 120, offset + rowY, 0, 1);
                        if (selected == 5) {
                            menuLayout[7] = rowY;
                        }
                    }

                    drawSprite(g, 24, 4, menuLayout[7] + 15 - 8, 5);
                    drawSprite(g, 24, 220, menuLayout[7] + 15 - 8, 5);
                    advanceAnimation();
                    drawSprite(g, 3, arrowAnim[4], arrowAnim[5], arrowAnim[0] == 0 ? 3 : 1);
                    drawSprite(g, 3, arrowAnim[6], arrowAnim[7], arrowAnim[0] == 0 ? 2 : 0);
                }
                break;

            case 2: // ===== Mode select =====
                if (stateFrame == 1) {
                    selected = 0;
                    needsRedraw = true;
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
                                    // gameMode is what the two-way option screen (state 4)
                                    // reads when it is confirmed.
                                    gameMode = selected;
                                    setScreen((byte) 3);
                                    return;
                                case 1:
                                    gameMode = selected;
                                    setScreen((byte) 12);
                                    return;
                                case 2:
                                    gameMode = selected;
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
                            needsRedraw = true;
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
                            needsRedraw = true;
                            break;

                        default:
                            break;
                    }
                }

                if (draw) {
                    if (needsRedraw) {
                        needsRedraw = false;
                        drawBackground(g);
                        drawMenuItem(g, getText(3, 2, 0), 2, 1, 9, 0, 0x448843, 240, 14, 0, 94, true);
                        short rowY = 108;
                        int offset = drawMenuItem(g, "", 0, -1, 8, selected == 0 ? 2 : 1,
                                selected == 0 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                        drawGlyphString(g, getText(3, 2, 1), 120, offset + rowY, 0, 1);
                        if (selected == 0) {
                            menuLayout[7] = rowY;
                        }
                        rowY = 138;
                        offset = drawMenuItem(g, "", 0, -1, 8, selected == 1 ? 2 : 1,
                                selected == 1 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                        drawGlyphString(g, getText(3, 2, 2), 120, offset + rowY, 0, 1);
                        if (selected == 1) {
                            menuLayout[7] = rowY;
                        }
                        rowY = 168;
                        offset = drawMenuItem(g, "", 0, -1, 8, selected == 2 ? 2 : 1,
                                selected == 2 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                        drawGlyphString(g, getText(3, 2, 3), 120, offset + rowY, 0, 1);
                        if (selected == 2) {
                            menuLayout[7] = rowY;
                        }
                    }
                    drawSprite(g, 24, 4, menuLayout[7] + 15 - 8, 5);
                    drawSprite(g, 24, 220, menuLayout[7] + 15 - 8, 5);
                    advanceAnimation();
                    drawSprite(g, 3, arrowAnim[4], arrowAnim[5], arrowAnim[0] == 0 ? 3 : 1);
                    drawSprite(g, 3, arrowAnim[6], arrowAnim[7], arrowAnim[0] == 0 ? 2 : 0);
                }
                break;

            case 3: // ===== New game / continue =====
                switch (stateFrame) {
                    case 1:
                        resetBar();
                        needsRedraw = true;
                        break;
                    case 2:
                        loadSettings();
                        // A round of -1 hides the second row and pins the selection at 0.
                        // Otherwise the second row is offered and preselected.
                        if (round == -1) {
                            selected = 0;
                        } else {
                            selected = 1;
                        }
                        needsRedraw = true;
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
                                    // Row 0 clears round and sets bracketReady. Row 1
                                    // keeps the current round and clears the flag. Both go on
                                    // to screen 12.
                                    round = -1;
                                    bracketReady = true;
                                    setScreen((byte) 12);
                                } else {
                                    bracketReady = false;
                                    setScreen((byte) 12);
                                }
                                return;
                            case 1:
                            case 2:
                            case 50:
                            case 52:
                                playMusic(1);
                                if (round == -1) {
                                    selected = 0;
                                } else {
                                    selected = (byte) (selected - 1);
                                    if (selected < 0) {
                                        selected = 1;
                                    }
                                }
                                initLayout(false);
                                needsRedraw = true;
                                break;
                            case 5:
                            case 6:
                            case 54:
                            case 56:
                                playMusic(1);
                                if (round == -1) {
                                    selected = 0;
                                } else {
                                    selected = (byte) (selected + 1);
                                    if (selected > 1) {
                                        selected = 0;
                                    }
                                }
                                initLayout(false);
                                needsRedraw = true;
                                break;
                            default:
                                break;
                        }
                        break;
                }

                if (draw) {
                    if (needsRedraw) {
                        needsRedraw = false;
                        switch (stateFrame) {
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
                                    menuLayout[7] = rowY;
                                }
                                if (round != -1) {
                                    rowY = 153;
                                    offset = drawMenuItem(g, "", 0, -1, 8, selected == 1 ? 2 : 1,
                                            selected == 1 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                                    drawGlyphString(g, getText(3, 3, 2), 120, offset + rowY, 0, 1);
                                    if (selected == 1) {
                                        menuLayout[7] = rowY;
                                    }
                                }
                                break;
                        }
                    }

                    if (stateFrame > 1) {
                        drawSprite(g, 24, 4, menuLayout[7] + 15 - 8, 5);
                        drawSprite(g, 24, 220, menuLayout[7] + 15 - 8, 5);
                        advanceAnimation();
                        drawSprite(g, 3, arrowAnim[4], arrowAnim[5], arrowAnim[0] == 0 ? 3 : 1);
                        drawSprite(g, 3, arrowAnim[6], arrowAnim[7], arrowAnim[0] == 0 ? 2 : 0);
                    }
                }
                break;

            case 4: // ===== Two-way option =====
                if (stateFrame == 1) {
                    selected = 0;
                    needsRedraw = true;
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
                                secondOption = false;
                            } else {
                                secondOption = true;
                            }
                            // Every known mode goes to screen 12. Any other gameMode value
                            // leaves the screen unchanged, and the key is still consumed.
                            switch (gameMode) {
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
                            needsRedraw = true;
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
                            needsRedraw = true;
                            break;

                        default:
                            break;
                    }
                }

                if (draw) {
                    if (needsRedraw) {
                        needsRedraw = false;
                        drawBackground(g);
                        drawMenuItem(g, getText(3, 4, 0), 2, 1, 9, 0, 0, 240, 14, 0, 109, true);
                        short rowY = 123;
                        int offset = drawMenuItem(g, "", 0, -1, 8, selected == 0 ? 2 : 1,
                                selected == 0 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                        drawGlyphString(g, getText(3, 4, 1), 120, offset + rowY, 0, 1);
                        if (selected == 0) {
                            menuLayout[7] = rowY;
                        }
                        rowY = 153;
                        offset = drawMenuItem(g, "", 0, -1, 8, selected == 1 ? 2 : 1,
                                selected == 1 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                        drawGlyphString(g, getText(3, 4, 2), 120, offset + rowY, 0, 1);
                        if (selected == 1) {
                            menuLayout[7] = rowY;
                        }
                    }

                    if (stateFrame > 1) {
                        drawSprite(g, 24, 4, menuLayout[7] + 15 - 8, 5);
                        drawSprite(g, 24, 220, menuLayout[7] + 15 - 8, 5);
                        advanceAnimation();
                        drawSprite(g, 3, arrowAnim[4], arrowAnim[5], arrowAnim[0] == 0 ? 3 : 1);
                        drawSprite(g, 3, arrowAnim[6], arrowAnim[7], arrowAnim[0] == 0 ? 2 : 0);
                    }
                }
                break;

            case 5: // ===== Paged text =====
                if (stateFrame == 1) {
                    needsRedraw = true;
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
                            needsRedraw = true;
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
                            needsRedraw = true;
                            break;

                        default:
                            break;
                    }
                }

                if (draw) {
                    if (needsRedraw) {
                        needsRedraw = false;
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
                    drawSprite(g, 3, arrowAnim[4], arrowAnim[5], arrowAnim[0] == 0 ? 3 : 1);
                    drawSprite(g, 3, arrowAnim[6], arrowAnim[7], arrowAnim[0] == 0 ? 2 : 0);
                }
                break;

            case 6: // ===== Settings =====
                if (stateFrame == 1) {
                    needsRedraw = true;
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
                            needsRedraw = true;
                            switch (selected) {
                                case 0:
                                    // Row 0 flips flags[0] in place. The return skips drawing, and
                                    // needsRedraw shows the new value on the next call.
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
                            needsRedraw = true;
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
                            needsRedraw = true;
                            initLayout(false);
                            break;

                        default:
                            break;
                    }
                }

                if (draw) {
                    if (needsRedraw) {
                        needsRedraw = false;
                        drawBackground(g);
                        drawMenuItem(g, getText(3, 6, 0), 2, 1, 9, 0, 0x448843, 240, 14, 0, 109, true);
                        short rowY = 123;
                        int offset = drawMenuItem(g, "", 0, -1, 8, selected == 0 ? 2 : 1,
                                selected == 0 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                        drawGlyphString(g, getText(3, 6, 3), 120, offset + rowY, 0, 1);
                        drawGlyphString(g, getText(3, 6, (flags[0]) ? 1 : 2), 236, offset + rowY, 2, 2);
                        if (selected == 0) {
                            menuLayout[7] = rowY;
                        }
                        rowY = 153;
                        offset = drawMenuItem(g, "", 0, -1, 8, selected == 1 ? 2 : 1,
                                selected == 1 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                        drawGlyphString(g, getText(3, 6, 5), 120, offset + rowY, 0, 1);
                        if (arcadeControl) {
                            // Only the first two characters of each option label are shown in the
                            // right-hand column. A label shorter than two characters would make
                            // substring throw.
                            drawGlyphString(g, getText(2, 3, 1).substring(0, 2), 236, offset + rowY, 2, 2);
                        } else {
                            drawGlyphString(g, getText(2, 3, 2).substring(0, 2), 236, offset + rowY, 2, 2);
                        }
                        if (selected == 1) {
                            menuLayout[7] = rowY;
                        }
                    }

                    // The settings screen draws only the left cursor.
                    drawSprite(g, 24, 4, menuLayout[7] + 15 - 8, 5);
                    advanceAnimation();
                    drawSprite(g, 3, arrowAnim[4], arrowAnim[5], arrowAnim[0] == 0 ? 3 : 1);
                    drawSprite(g, 3, arrowAnim[6], arrowAnim[7], arrowAnim[0] == 0 ? 2 : 0);
                }
                break;

            // This screen loops on steps 1 and 2. Step 2 sets stateFrame back to 1, and the first
            // increment of the next call raises it to 2 again, so a key is polled on every call
            // while stateFrame is 1 during drawing. After the third accepted key, stateFrame is left
            // at 2, and the following calls run steps 3, 4 and 5 (saveState 1 to 6) before step 6
            // restores the previous screen.
            case 7: // ===== Key capture =====
                if (stateFrame == 1) {
                    needsRedraw = true;
                } else if (stateFrame == 2) {
                    stateFrame = 1;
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
                                    // setupKey1, setupKey2 and setupKey3 receive the three captured key codes
                                    // in turn.
                                    setupKey1 = key;
                                }
                                break;
                            case 1:
                                if (key == 49 || key == 50 || key == 51 || key == 52 || key == 53
                                        || key == 54 || key == 55 || key == 56 || key == 57) {
                                    key = -10000;
                                } else if (setupKey1 != key) {
                                    setupKey2 = key;
                                } else {
                                    key = -10000;
                                }
                                break;
                            case 2:
                                if (key == 49 || key == 50 || key == 51 || key == 52 || key == 53
                                        || key == 54 || key == 55 || key == 56 || key == 57) {
                                    key = -10000;
                                } else if (setupKey1 != key && setupKey2 != key) {
                                    setupKey3 = key;
                                } else {
                                    key = -10000;
                                }
                                break;
                        }
                        if (key != -10000) {
                            selected = (byte) (selected + 1);
                            needsRedraw = true;
                            // The third accepted key ends capture. stateFrame 2 is raised to 3 on
                            // the next call, which starts saving.
                            if (selected > 2) {
                                stateFrame = 2;
                                resetBar();
                            }
                        }
                    }
                } else {
                    switch (stateFrame) {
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

                if (draw && needsRedraw) {
                    needsRedraw = false;
                    // At step 1 the prompt for the key being captured is shown. During the save
                    // steps the progress bar is shown.
                    if (stateFrame == 1) {
                        drawBackground(g);
                        drawMenuItem(g, getText(3, 7, 0), 2, 1, 9, 0, 0x448843, 240, 14, 0, 124, false);
                        drawMenuItem(g, getText(3, 7, selected + 1), 0, 1, 8, 1, 0xc7d962, 240, 30, 0, 138, false);
                    } else {
                        drawProgressBar(g, 4, true, getText(4, 3, -1));
                    }
                }
                break;

            case 8: // ===== Option toggle =====
                if (stateFrame == 1) {
                    needsRedraw = true;
                    selected = (byte) (arcadeControl ? 0 : 1);
                } else if (stateFrame == 2) {
                    // Same loop as the key capture screen: stateFrame goes back to 1 here and is
                    // raised to 2 on the next call, so a key is polled on every call.
                    stateFrame = 1;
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
                                    arcadeControl = true;
                                    break;
                                case 1:
                                    arcadeControl = false;
                                    break;
                            }
                            // Leaving stateFrame at 2 means the next call raises it to 3 and runs
                            // the save steps below. The return skips drawing for this call.
                            stateFrame = 2;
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
                            needsRedraw = true;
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
                            needsRedraw = true;
                            initLayout(false);
                            break;

                        default:
                            break;
                    }
                } else {
                    // Each save step repaints, so the progress bar shows during steps 3 to 5. Step
                    // 6 goes back to the settings screen.
                    needsRedraw = true;
                    switch (stateFrame) {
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
                    if (needsRedraw) {
                        needsRedraw = false;
                        if (stateFrame == 1) {
                            drawBackground(g);
                            drawMenuItem(g, getText(2, 3, 0), 2, 1, 9, 0, 0x448843, 240, 14, 0, 14, true);
                            short rowY = 28;
                            int offset = drawMenuItem(g, "", 0, 1, 8, selected == 0 ? 2 : 1,
                                    selected == 0 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                            drawGlyphString(g, getText(2, 3, 1), 120, offset + rowY, 0, 1);
                            if (selected == 0) {
                                menuLayout[7] = rowY;
                            }
                            rowY = 58;
                            offset = drawMenuItem(g, "", 0, 1, 8, selected == 1 ? 2 : 1,
                                    selected == 1 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                            drawGlyphString(g, getText(2, 3, 2), 120, offset + rowY, 0, 1);
                            if (selected == 1) {
                                menuLayout[7] = rowY;
                            }
                            drawRowHighlight(g, 5, 10);
                            // The help line below the options follows the highlighted row: text 3
                            // for row 0, text 4 for row 1.
                            drawWrappedText(g, getText(2, 3, (selected == 0) ? 3 : 4), 20, 192, 240, 2, 1, false);
                        } else {
                            drawProgressBar(g, 4, true, getText(4, 3, -1));
                        }
                    }

                    if (stateFrame == 1) {
                        drawSprite(g, 24, 4, menuLayout[7] + 15 - 8, 5);
                        drawSprite(g, 24, 220, menuLayout[7] + 15 - 8, 5);
                        advanceAnimation();
                        drawSprite(g, 3, arrowAnim[4], arrowAnim[5], arrowAnim[0] == 0 ? 3 : 1);
                        drawSprite(g, 3, arrowAnim[6], arrowAnim[7], arrowAnim[0] == 0 ? 2 : 0);
                    }
                }
                break;

            case 9: // ===== Paged text with code entry =====
                if (stateFrame == 1) {
                    needsRedraw = true;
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
                                needsRedraw = true;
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
                                needsRedraw = true;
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
                                            needsRedraw = true;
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
                        if (needsRedraw) {
                            needsRedraw = false;
                            drawBackground(g);
                            drawMenuItem(g, getText(3, 9, 0), 0, 1, 8, 0, 0x448843, 240, 30, 0, 0, true);
                            // This page is laid out for a fixed 240 by 320 area at the screen
                            // offset, not the reported screen size.
                            g.setClip(offsetX, offsetY, SCREEN_WIDTH, SCREEN_HEIGHT);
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
                        if (needsRedraw) {
                            needsRedraw = false;
                            drawBackground(g);
                            drawMenuItem(g, getText(3, 9, 0), 0, 1, 8, 0, 0x448843, 240, 30, 0, 0, true);
                            drawRowHighlight(g, 2, 10);
                            drawWrappedText(g, getText(3, 9, selected + 1), 20, 96, 240, 2, 1, false);
                        }

                        advanceAnimation();
                        drawSprite(g, 3, arrowAnim[4], arrowAnim[5], arrowAnim[0] == 0 ? 3 : 1);
                        drawSprite(g, 3, arrowAnim[6], arrowAnim[7], arrowAnim[0] == 0 ? 2 : 0);
                    }
                }
                break;

            case 10: // ===== Exit confirmation =====
                if (stateFrame == 1) {
                    needsRedraw = true;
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
                            needsRedraw = true;
                            initLayout(false);
                            break;

                        case 5:
                        case 6:
                        case 54:
                        case 56:
                            playMusic(1);
                            selected = 1;
                            needsRedraw = true;
                            initLayout(false);
                            break;

                        default:
                            break;
                    }
                }

                if (draw) {
                    if (needsRedraw) {
                        needsRedraw = false;
                        drawBackground(g);
                        drawMenuItem(g, getText(3, 10, 0), 2, 1, 9, 0, 0x448843, 240, 14, 0, 109, true);
                        short rowY = 123;
                        int offset = drawMenuItem(g, "", 0, -1, 8, selected == 0 ? 2 : 1,
                                selected == 0 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                        drawGlyphString(g, getText(3, 10, 1), 120, offset + rowY, 0, 1);
                        if (selected == 0) {
                            menuLayout[7] = rowY;
                        }
                        rowY = 153;
                        offset = drawMenuItem(g, "", 0, -1, 8, selected == 1 ? 2 : 1,
                                selected == 1 ? 0xaa4444 : 0xc7d962, 240, 30, 0, rowY, false);
                        drawGlyphString(g, getText(3, 10, 2), 120, offset + rowY, 0, 1);
                        if (selected == 1) {
                            menuLayout[7] = rowY;
                        }
                    }

                    drawSprite(g, 24, 4, menuLayout[7] + 15 - 8, 5);
                    drawSprite(g, 24, 220, menuLayout[7] + 15 - 8, 5);
                    advanceAnimation();
                    drawSprite(g, 3, arrowAnim[4], arrowAnim[5], arrowAnim[0] == 0 ? 3 : 1);
                    drawSprite(g, 3, arrowAnim[6], arrowAnim[7], arrowAnim[0] == 0 ? 2 : 0);
                }
                break;

            case 11: // ===== Web link =====
                switch (stateFrame) {

                    case 1:
                        platformRequested = false;
                        platformRequested = true;
                        break;

                    case 2:
                        platformRequested = false;
                        needsRedraw = true;
                        try {
                            platformRequested = true;
                            needsRedraw = false;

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
                            needsRedraw = true;
                        } catch (Exception ex) {
                            platformRequested = false;
                            needsRedraw = true;
                        }

                        // state is set to -1 in both branches. On failure, the break still falls
                        // through to the drawing below, so the fallback page is drawn once with
                        // needsRedraw set.
                        if (platformRequested) {
                            state = -1;
                            midlet.destroyApp(true);
                            setScreen((byte) -1);
                            return;
                        } else {
                            state = -1;
                            needsRedraw = true;
                        }
                        break;

                    default:
                        // While a request is pending, no key is read. Either back key sets state
                        // to -1 without changing screens.
                        if (!platformRequested) {
                            switch (popKey()) {
                                case -7:
                                    state = -1;
                                    needsRedraw = true;
                                    return;
                                case -6:
                                case 8:
                                    state = -1;
                                    needsRedraw = true;
                                    return;
                            }
                        }
                        break;
                }

                if (draw && needsRedraw) {
                    needsRedraw = false;
                    needsRedraw = false;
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

                        String label = getText(3, 11, 4);
                        if (!label.equals("URL")) {
                            drawTextAligned(g, label, screenWidth / 2, 7 * (screenHeight / 10), 1);
                        }

                        label = getText(3, 11, 5);
                        if (!label.equals("URL")) {
                            drawTextAligned(g, label, screenWidth / 2, 9 * (screenHeight / 10), 1);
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
                                needsRedraw = true;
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
                        needsRedraw = true;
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
                        needsRedraw = true;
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
                    if (needsRedraw) {
                        needsRedraw = false;
                        drawBackground(g);
                        drawMenuItem(g, getText(1, selected, -1), 0, 1, 8, 0, 0x448843, 240, 30, 0, 146, true);
                    }
                    advanceAnimation();
                    drawSprite(g, 3, arrowAnim[4], arrowAnim[5], arrowAnim[0] == 0 ? 3 : 1);
                    drawSprite(g, 3, arrowAnim[6], arrowAnim[7], arrowAnim[0] == 0 ? 2 : 0);
                }
                break;

            default:
                break;
        }

        // HUD overlay pass. Screens that returned earlier skip it for that call. The intro shows
        // the top HUD only from step 8, the in-game menu shows only the top HUD, key capture shows
        // none, and every other screen shows both once stateFrame is above 0.
        switch (state) {
            case 0:
                if (stateFrame > 7) {
                    drawHudTop(g);
                }
                return;
            case 13:
                if (stateFrame > 0) {
                    drawHudTop(g);
                }
                return;
            case 7:
                return;
            default:
                if (stateFrame > 0) {
                    drawHudTop(g);
                    drawHudRight(g);
                }
                return;
        }
    }

        private static void drawTurnPanel(Graphics g,boolean fullPanel,byte leftTeam, byte leftScore,byte rightTeam, byte rightScore)
        {

                // message is read once. A null message throws at the length check.
                final String name=message;

                int width;


                int height;

                    if (fullPanel)


                    {
                            width=images[25].getWidth();

                            height=images[25].getHeight();

                            // These locals hide the static offsetX and offsetY. The panel is
                            // centred on the 240x320 play area, so a panel 200 wide starts at x =
                            // 20.
                            int offsetX=120 - (width / 2);
                            int offsetY=160 - (height / 2);

                            drawSprite(g,25,offsetX,offsetY,0);


                            // The two team sprites sit either side of the panel centre: the left
                            // one ends 2 before it, the right one starts 2 after it.
                            drawSprite(g,19,offsetX+(width/2)-16-2,offsetY+26,leftTeam);

                            drawSprite(g,19,offsetX+(width/2)+2,offsetY+26,rightTeam);

                            int textWidth=measureMetric(String.valueOf(leftScore),6);
                            drawGlyphString(g,String.valueOf(leftScore),offsetX+(width/2)-48,offsetY+26,0,-1);

                            textWidth=measureMetric(String.valueOf(rightScore),6);
                            drawGlyphString(g,String.valueOf(rightScore),offsetX+(width/2)+32+(textWidth/2),offsetY+26,0,-1);


                            // long names are cut to six characters and a dot
                            if (name.length() > 7)

                            {
                                    drawGlyphString(g,name.substring(0, 6)+".",offsetX+2,offsetY+height-5-2,2,-1);
                            } else

                            {
                                    drawGlyphString(g,name,offsetX+2,offsetY+height-5-2,2,-1);
                            }


                            byte  font=7;
                            String status=getText(4,6,-1)
                            +" "+clockMinutes+" : "+clockSeconds;


                            textWidth=measureMetric(status,font);

                            // The status text is right-aligned with a 2-pixel margin inside the
                            // panel.
                            int statusX=offsetX+width-(textWidth+2);

                            drawGlyphString(g,status,statusX,offsetY+height-5-2,2,-1);

                    } else

                    {
                            String label=getText(6,leftTeam,-1)+ " " +leftScore;

                            // The compact form shows the two teams as separate rows at y 256 and
                            // 288.
                            drawMenuItem(g,label,0,1,8,1,13097314,240,30,0,256,false);


                            label=getText(6,rightTeam,-1)+ " "+rightScore;

                            drawMenuItem(g,label,0,1,8,1,13097314,240,30,0,288,false);
                    }

                    drawHudTop(g);


        }


        private static void loadLevelData(String fileName,int groupIndex,int layerCount) throws IOException
        {
                // The name resolves through String's class. A relative name is looked up in
                // String's package, so level files need a leading slash. A missing file gives a
                // null stream, and the first read then throws.
                InputStream is=fileName.getClass().getResourceAsStream(fileName);


                // The file layout is one skipped byte, then one count byte per layer, then per
                // entry two readInt values and two bytes.
                is.read();

                for (int i=0;i<layerCount;i++)

                {
                        // The counts are cast to byte, so a count above 127 becomes negative and
                        // its layer loads nothing. At end of file read() returns -1, which has the
                        // same effect. frameCounts, frameSources and frameSizes must already be allocated
                        // large enough.
                        frameCounts[groupIndex][i]=(byte)is.read();
                }

                for (int i=0;i<layerCount;i++)
                {
                        for (int j=0;j<frameCounts[groupIndex][i];j++)
                        {
                                frameSources[groupIndex][i][j][0]=(short)readInt(is);
                                frameSources[groupIndex][i][j][1]=(short)readInt(is);
                                frameSizes[groupIndex][i][j][0]=(byte)is.read();
                                frameSizes[groupIndex][i][j][1]=(byte)is.read();
                        }
                }

                // If a read throws, the method exits before this close.
                is.close();

        }


        /**
         * Changing state always resets the menu cursor and timer and forces a full redraw before
         * the layout is rebuilt.
         */
        private static void setGameState(byte newState)

        {
                needsRedraw=true;

                gameState=newState;

                stateFrame=0;
                selected=0;
                elapsed=0;

                initLayout(true);


        }


        // frees the match resources; returns true when something was released
        private static boolean resetGame(boolean releaseAll)
        {
                boolean released=false;


                unloadImage(23);
                unloadImage(19);
                if (gameMode<2)
                {

                        // gameMode below 2 means a bonus image was loaded at 40 plus the mapped
                        // index, and possibly a second one at 50+weather. Otherwise only image 40
                        // is released.
                        unloadImage(40+Define.stadiumTiles[stadium]);

                        if (weather>0)
                        {
                                unloadImage(50+weather);
                        }

                } else
                {
                        unloadImage(40);
                }



                unloadImage(29);
                unloadImage(30);

                unloadImage(11);
                unloadImage(12);
                unloadImage(13);
                unloadImage(14);
                unloadImage(15);
                unloadImage(16);
                unloadImage(17);


                frameCounts=null;
                frameSizes=null;
                frameSources=null;
                knockout=false;

                gameMode=-1;
                secondOption=false;
                humanSide=0;

                score=null;
                homeTeam=-1;
                rivalTeam=-1;



                // These restore the same starting values the fields are declared with, so the next
                // match starts as the first one did.
                homeFormation=5;
                awayFormation=4;


                homeSprite=-1;
                awaySprite=-1;

                formationShiftX=0;
                formationShiftY=0;

                // releaseAll also drops the bracket and cached grid state, which are otherwise
                // kept between matches.
                if (releaseAll)
                {
                        round=-1;
                        if (groupTeams!=null)
                        {
                                groupTeams=null;
                        }
                        if (groupTable!=null)
                        {
                                groupTable=null;
                        }

                        bracketSlot=-1;
                        if (bracket!=null)
                        {
                                bracket=null;
                        }

                }

                if (penaltyResults!=null)
                {
                        // penaltyResults must have at least 20 rows. They are set to -1 before the
                        // array is dropped.
                        for (int idx=0;idx<20;idx++)
                        {

                                penaltyResults[idx][0]=-1;
                                penaltyResults[idx][1]=-1;
                        }

                        penaltyResults=null;
                }

                penaltyRound=0;

                // released becomes true only when a world or ball object existed. System.gc is
                // called only then, and the same value is returned.
                if (world!=null)
                {
                        released=true;

                        world.cellTypes=null;
                        world.tiles=null;

                        world.tileCache=null;
                        world.overlayCache=null;
                        world.spriteCache=null;
                        world.frameCache=null;
                        world.clipCache=null;
                        world.markCache=null;
                        world.lineCache=null;
                        world.shadowCache=null;
                        world.crowdCache=null;
                        world.boardCache=null;
                        world.netCache=null;
                        world.postCache=null;
                        world.flagCache=null;
                        world.zoneCache=null;
                        world.pointCache=null;
                        world.pathCache=null;
                        world.rectCache=null;

                        world.homeCache=null;
                        world.awayCache=null;
                        world.kickCache=null;
                        world.cornerCache=null;
                        world.penaltyCache=null;
                        world.goalCache=null;
                        cWorld.decorations=null;

                        try
                        {
                                world=null;
                        } catch (Exception ex)
                        {

                        }



                }

                if (ball!=null)
                {
                        released=true;

                        ball.position=null;
                        ball.target=null;
                        ball.frameSize=null;
                        ball.frameSource=null;
                        ball.posX=null;
                        ball.posY=null;
                        ball.stepX=null;
                        ball.stepY=null;
                        ball.waypoint=null;
                        ball.linked=null;
                        ball.altStepX=null;
                        ball.altStepY=null;
                        ball.slope=null;
                        ball.baseY=null;
                        ball.pathTimer=null;


                        try
                        {
                                ball=null;
                        } catch (Exception ex)
                        {

                        }


                }


                if (chasers!=null)
                {


                        currentPlayer=null;


                        carrier=null;


                        for (int idx=0;idx<chasers.length;idx++)
                        {
                                chasers[idx]=null;
                        }


                        try
                        {
                                chasers=null;
                        } catch (Exception ex)
                        {

                        }



                }

                if (homePlayers!=null)
                {


                        for (int idx=0;idx<homePlayers.length;idx++)
                        {
                                homePlayers[idx]=null;
                        }


                        try
                        {
                                homePlayers=null;

                        } catch (Exception ex)
                        {

                        }


                }

                if (awayPlayers!=null)
                {


                        for (int idx=0;idx<awayPlayers.length;idx++)
                        {
                                awayPlayers[idx]=null;
                        }

                        try
                        {
                                awayPlayers=null;
                        } catch (Exception ex)
                        {

                        }




                }
                // The goalkeepers array itself is kept for reuse; only its entries and the two
                // goalie references are cleared.
                if (goalkeepers!=null)
                {
                        leftGoalie=null;
                        rightGoalie=null;
                        for (int idx=0;idx<goalkeepers.length;idx++)
                        {
                                goalkeepers[idx]=null;
                        }

                }


                drawList=null;

                nearest=null;



                cursor=null;
                aim=null;

                penaltyResults=null;

                if (released)
                {
                        System.gc();
                }

                return released;
        }


        static cObject findNearestUnit(byte skipIndex,byte team, Point2D point,int initialMax)
        {

                // Only units strictly nearer than initialMax are returned, and ties keep the lower
                // index. The result is null when none qualify or when team is not 0 or 1. A
                // skipIndex outside 0..9 skips nothing. Both team arrays need 10 filled entries.
                int maxMetric=initialMax;
                cObject closest=null;
                switch (team)
                {
                case 0:

                        for (int idx=0;idx<10;idx++)
                        {
                                if (idx!=skipIndex)
                                {
                                        int distance= homePlayers[idx].position.distanceTo(point.posX,point.posY);

                                        if (distance<maxMetric)
                                        {
                                                maxMetric=distance;
                                                closest=homePlayers[idx];
                                        }


                                }

                        }
                        break;


                case 1:

                        for (int idx=0;idx<10;idx++)
                        {
                                if (idx!=skipIndex)
                                {
                                        int distance= awayPlayers[idx].position.distanceTo(point.posX,point.posY);

                                        if (distance<maxMetric)
                                        {
                                                maxMetric=distance;
                                                closest=awayPlayers[idx];
                                        }

                                }
                        }


                        break;
                default:
                        break;
                }

                return closest;
        }

        private static void swapSides()

        {


                // Every per-team value is exchanged in pairs, so swapping twice restores the
                // original. score needs at least two entries.
                byte tmp=homeTeam;

                homeTeam=rivalTeam;
                rivalTeam=tmp;


                tmp=homeFormation;


                homeFormation=awayFormation;

                awayFormation=tmp;


                tmp=homeSprite;


                homeSprite=awaySprite;

                awaySprite=tmp;

                tmp=score[0];

                score[0]=score[1];

                score[1]=tmp;

                // humanSide toggles between 0 and 1.
                humanSide=(byte)((humanSide+1)%2);

        }

        // team texts hold "name;value%" entries, one per field player
        private static void initUnitTexts(byte layout)
        {
                String homeText=new String(Texts.teamTable[homeTeam][5]);
                String awayText=new String(Texts.teamTable[rivalTeam][5]);

                String entry;

                // Each pass removes one "name;value%" entry from the front of each team text.
                // There must be at least 10 such entries, or indexOf returns -1 and substring
                // throws.
                for (int slot=0;slot<10;slot++)
                {

                        entry=new String(homeText.substring(0,homeText.indexOf("%")));

                        homeText=homeText.substring(homeText.indexOf("%")+1,homeText.length());


                        // Layout 0 starts the teams at formations 2 and 3, any other layout at
                        // formations 10 and 9. The waypoint always uses the team's shot-type
                        // formation.
                        if (layout==0)
                        {

                                homePlayers[slot].position.copyFrom(world.formationPoint(0,2,slot));
                        } else
                        {
                                homePlayers[slot].position.copyFrom(world.formationPoint(0,10,slot));
                        }

                        homePlayers[slot].setup((byte)slot,(byte)0,(byte)1,entry.substring(0,entry.indexOf(";")),
                                              new FloatInt(entry.substring(entry.indexOf(";")+1,entry.length())),homeFormation);

                        homePlayers[slot].palette=homeSprite;
                        homePlayers[slot].waypoint=world.formationPoint(0,homeFormation,slot);


                        entry=new String(awayText.substring(0,awayText.indexOf("%")));

                        awayText=awayText.substring(awayText.indexOf("%")+1,awayText.length());


                        if (layout==0)
                        {

                                awayPlayers[slot].position.copyFrom(world.formationPoint(1,3,slot));
                        } else
                        {
                                awayPlayers[slot].position.copyFrom(world.formationPoint(1,9,slot));
                        }

                        awayPlayers[slot].setup((byte)slot,(byte)1,(byte)1,entry.substring(0,entry.indexOf(";")), new
                                                FloatInt(entry.substring(entry.indexOf(";")+1,entry.length())),awayFormation);


                        awayPlayers[slot].palette=awaySprite;

                        awayPlayers[slot].waypoint=world.formationPoint(1,awayFormation,slot);

                }


                // The goalkeeper entry in column 6 is a single "name;value" with no trailing %.
                entry=new String(Texts.teamTable[homeTeam][6]);

                goalkeepers[0].setupMoving((byte)-1,(byte)0,(byte)1,entry.substring(0,entry.indexOf(";")),new
                             FloatInt(entry.substring(entry.indexOf(";")+1,entry.length())));


                entry=new String(Texts.teamTable[rivalTeam][6]);

                goalkeepers[1].setupMoving((byte)-1,(byte)1,(byte)1,entry.substring(0,entry.indexOf(";")),new
                              FloatInt(entry.substring(entry.indexOf(";")+1,entry.length())));




        }

        /**
         * skipType 0 or 1 picks the team whose unit at index otm is left where it is. Any other
         * skipType moves everyone.
         */
        private static void resetUnitPositions(byte skipType,byte otm,boolean keepOffset)
        {




                // keepOffset keeps the shared offset and lets adjustCameraOffset update it.
                // Otherwise the offset is zeroed and units return to the bare formation points.
                if (keepOffset)
                {
                        cObject.adjustCameraOffset();
                } else
                {
                        formationShiftX=0;
                        formationShiftY=0;

                }

                for (byte idx=0;idx<10;idx++)
                {
                        if ( !(skipType==0 && idx==otm))
                        {
                                homePlayers[idx].position.copyFrom(world.formationPoint(0,homeFormation,idx));

                                homePlayers[idx].position.posX+=formationShiftX;
                                homePlayers[idx].position.posY+=formationShiftY;

                                homePlayers[idx].setup(idx,(byte)0,(byte)1,"",null,homeFormation);
                                homePlayers[idx].waypoint=world.formationPoint(0,homeFormation,idx);


                        }

                        if (!(skipType==1 && idx==otm))
                        {

                                awayPlayers[idx].position.copyFrom(world.formationPoint(1,awayFormation,idx));

                                awayPlayers[idx].position.posX+=formationShiftX;
                                awayPlayers[idx].position.posY+=formationShiftY;

                                awayPlayers[idx].setup(idx,(byte)1,(byte)1,"",null,awayFormation);

                                awayPlayers[idx].waypoint=world.formationPoint(1,awayFormation,idx);

                        }

                }




                // nearestTimer and both nearest values are reset before the ticks, so each
                // reposition starts from the same values.
                nearestTimer=0;
                nearest[0][0]=10000;
                nearest[1][0]=10000;


                // All units are ticked twice: first with nearestReady false and nearestTimer 0, then
                // with nearestReady true and nearestTimer raised by animSpeed. The second pass
                // depends on the state the first one left. Each pass refills the 20-row draw list.
                nearestReady=false;
                drawCount=0;

                for (byte idx=0;idx<10;idx++)
                {
                        homePlayers[idx].tick(-1);
                        awayPlayers[idx].tick(-1);



                }


                nearestReady=true;

                nearestTimer+=animSpeed;
                drawCount=0;

                for (byte idx=0;idx<10;idx++)
                {
                        homePlayers[idx].tick(-1);
                        awayPlayers[idx].tick(-1);


                }

        }


        /**
         * This works like resetUnitPositions but can leave two units in place, and it always calls
         * adjustCameraOffset. Any exception is caught and ignored, so the reposition can stop
         * partway through.
         */
        private static void resetUnitPositionsExcept(byte skipType,byte skipIndex,byte skipType2, byte skipIndex2,boolean keepOffset)
        {
                try

                {
                        cObject.adjustCameraOffset();
                        for (byte idx=0;idx<10;idx++)
                        {
                                if ( !(skipType==0 && idx==skipIndex) && !(skipType2==0 && idx==skipIndex2))
                                {
                                        homePlayers[idx].position.copyFrom(world.formationPoint(0,homeFormation,idx));

                                        homePlayers[idx].position.posX+=formationShiftX;
                                        homePlayers[idx].position.posY+=formationShiftY;

                                        homePlayers[idx].setup(idx,(byte)0,(byte)1,"",null,homeFormation);

                                        homePlayers[idx].waypoint=world.formationPoint(0,homeFormation,idx);


                                }

                                if (!(skipType==1 && idx==skipIndex) && !(skipType2==1 && idx==skipIndex2))
                                {

                                        awayPlayers[idx].position.copyFrom(world.formationPoint(1,awayFormation,idx));

                                        awayPlayers[idx].position.posX+=formationShiftX;
                                        awayPlayers[idx].position.posY+=formationShiftY;

                                        awayPlayers[idx].setup(idx,(byte)1,(byte)1,"",null,awayFormation);


                                        awayPlayers[idx].waypoint=world.formationPoint(1,awayFormation,idx);


                                }

                        }

                        nearestTimer=0;
                        nearest[0][0]=10000;
                        nearest[1][0]=10000;


                        nearestReady=false;
                        drawCount=0;

                        for (byte idx=0;idx<10;idx++)
                        {
                                homePlayers[idx].tick(-1);
                                awayPlayers[idx].tick(-1);

                        }


                        nearestReady=true;

                        nearestTimer+=animSpeed;
                        drawCount=0;

                        for (byte idx=0;idx<10;idx++)
                        {
                                homePlayers[idx].tick(-1);
                                awayPlayers[idx].tick(-1);

                        }



                } catch (Exception ex)
                {
                }


        }


    // draws the tiles around the camera, then the pitch layers, the side borders and the decorations
    private static void renderWorld(Graphics g)
    {

        cWorld worldObj = world;
        Graphics graphics = g;
        int flagA = 0;
        int flagB = 0;
        int flagC = 0;
        int flagD = 0;
        Point2D point2d = new Point2D();
        Point2D local3 = new Point2D(camera.posX, camera.posY);
        int tempB;
        int tempC;
        int tempD;
        int k;
        int j;
        int tempH;

tempB = worldObj.columns;
tempC = worldObj.rows;
tempH = worldObj.tileWidth;
tempD = worldObj.tileHeight;
// This is the tile cell under the camera. The window drawn is columns cx-3..cx+3 and rows
// cy-4..cy+4, so 7 by 9 cells. For example, position (100, 200) with 32-wide tiles gives cell (3,
// 6), columns 0..6 and rows 2..10.
Point2D local1 = new Point2D(local3.posX/tempH,  local3.posY/tempD);
// sideOffset is recomputed only when frame is 0. The previous value is kept in lastSideOffset
// first, so both the old and new side can be compared.
if (frame==0)
{
    worldObj.lastSideOffset  = worldObj.sideOffset;
    worldObj.sideOffset = worldObj.lengthOffset(camera);
}

for (j=local1.posX-3; j < local1.posX+4;j++)
{
    for (k=local1.posY-4; k < local1.posY+5;k++ )
    {
        if ((j >= 0) && (k >= 0) && (j < tempB) && (k < tempC))
        {
            // Tiles are stored one higher than the sprite frame, so a stored 1 becomes frame 0.
            byte mapValue  =(byte)(worldObj.tiles[j][k]-1);
            byte attr = worldObj.cellTypes[j][k];
            // These flags record which cell types appear in the window. Each matching overlay
            // layer is then drawn once after the tile loop, not once per cell.
            if (flagA==0 && attr == 2)
            flagA = 1;
            if (flagB==0 && (attr == 3 || attr == 6))
            flagB = 1;
            if (flagC==0 && (attr == 4 || attr == 7))
            flagC = 1;
            if (flagD==0 && attr == 5)
            flagD = 1;

            // foundType6 and foundType7 are set here and never cleared, so they stay true across
            // frames.
            if (!worldObj.foundType6 && (attr==6))
            worldObj.foundType6 = true;

            if (!worldObj.foundType7 && (attr==7))
            worldObj.foundType7 = true;

            // Frame 1 is drawn only on the top row of the window or on map row 0. Frame 0 is drawn
            // with frame argument -1.
            if (mapValue == 1)
            {
            if (k == local1.posY-4 || k == 0)
            {
                point2d.setPosition(j*tempH,k*tempD);
                point2d = toScreen(point2d);
                drawSprite(graphics,worldObj.tileImage,point2d.posX,point2d.posY,mapValue);
            }
            }
            else if (mapValue == 0)
            {
                point2d.setPosition(j*tempH,k*tempD);
                point2d = toScreen(point2d);
                drawSprite(graphics,worldObj.tileImage,point2d.posX,point2d.posY,-1);
            }
            else
            {
                       point2d.setPosition(j*tempH,k*tempD);
                       point2d = toScreen(point2d);
                drawSprite(graphics,worldObj.tileImage,point2d.posX,point2d.posY,mapValue);
            }
        }
    }
}
// The play area is 240x320 at offsetX, offsetY. Nothing drawn after this falls outside it until
// the border fills.
graphics.setClip(offsetX, offsetY,240,320);

int objRef;
// The sign of sideOffset decides which half of the pitch is drawn: layers 5..10 with pieces 2..5,
// or layers 11..16 with pieces 6..9.
if (worldObj.sideOffset < 0)
{
    for (objRef = 5; objRef < 11; objRef++) {
        if (worldObj.isLayerVisible(objRef, camera))
        worldObj.drawLayer(objRef, graphics);
    }

    for (objRef = 2; objRef < 6; objRef++) {
	if (worldObj.isPieceVisible(objRef, camera))
         worldObj.drawPiece(objRef, graphics);
    }
}
else
{
    for (objRef = 11; objRef < 17; objRef++) {
        if (worldObj.isLayerVisible(objRef, camera))
        worldObj.drawLayer(objRef, graphics);
    }

    for (objRef = 6; objRef < 10; objRef++) {
	if (worldObj.isPieceVisible(objRef, camera))
                worldObj.drawPiece(objRef, graphics);
     }
}
 // The play-area clip is set again before the shared layers, whatever the side-specific draws left
 // behind.
 graphics.setClip(offsetX, offsetY,240,320);

if (Math.abs(worldObj.sideOffset) < 194560)
worldObj.drawLayer( 4,graphics);

if (flagA != 0) worldObj.drawLayer(1,graphics);
if (flagB != 0) worldObj.drawLayer(2,graphics);
if (flagC != 0) worldObj.drawLayer(0,graphics);
if (flagD != 0) worldObj.drawLayer(3,graphics);

if (worldObj.isPieceVisible(0, camera))
{
    worldObj.drawPiece( 0,graphics);
    worldObj.drawPiece(1, graphics);
}

// When the screen is taller than 320, the strip below the play area is filled across the full
// screen width.
if (screenHeight > 320)
{
        graphics.setColor(628690);

        graphics.setClip(0,offsetY+320, screenWidth,screenHeight-(offsetY+320));

        graphics.fillRect(0, offsetY+320,screenWidth,
                        screenHeight-(offsetY+320));

}

// When the screen is wider than 240, only the strip right of the play area, at play-area height,
// is filled.
if (screenWidth > 240)
{
            graphics.setColor(628690);

        graphics.setClip(offsetX+240, offsetY,screenWidth-(offsetX+240),320);

        graphics.fillRect(offsetX+240,offsetY,screenWidth-(offsetX+240),320);
}

// The loop runs over Define.fieldLayout.length, so cWorld.decorations must have at least that many
// rows. A row whose sprite id is -1 is skipped.
for (k = 0; k < Define.fieldLayout.length; k++)
{
    if ( cWorld.decorations[k][0] != -1)
    {
    // Decorations are drawn only when their reference point is within 480 of the camera position.
    if (camera.distanceTo( cWorld.decorations[k][3],  cWorld.decorations[k][4]) < 480)
    {
        point2d.setPosition( cWorld.decorations[k][1],cWorld.decorations[k][2]);
        point2d = toScreen(point2d);
        drawSprite(graphics, cWorld.decorations[k][0], point2d.posX, point2d.posY,0);
    }
    }
    }
         }

        // quicksort of the drawList rows by their y value (column 1)
        private static void sortUnitsByY(int start,int end)
        {
                int left;int right;
                int row=start;
                int col=end;

                if (row<col)
                {
                        // The first row of the range is the pivot. Only column 1 (y) is compared,
                        // and all three columns move together so that each row stays whole.
                        short x=drawList[row][0];
                        short y=drawList[row][1];
                        short z=drawList[row][2];
                        left=row;
                        right=col;
                        do
                        {
                                // The partition scans are clamped to 0 and drawCount-1 rather
                                // than to start and end, so the scans never leave the filled part
                                // of drawList, whatever range is passed in.
                                if (++left>=drawCount-1)
                                {
                                        left=drawCount-1;
                                }
                                // Rows with y equal to the pivot stay on the left. When the scans
                                // stop, every row left of right has y <= pivot y.
                                while (drawList[left][1]<=y && left!=drawCount-1)
                                {
                                        if (++left>=drawCount-1)
                                        {
                                                left=drawCount-1;
                                        }
                                }

                                if (--right<0)
                                {
                                        right=0;
                                }
                                while (drawList[right][1]>y && right!=0)
                                {
                                        if (--right<0)
                                        {
                                                right=0;
                                        }
                                }
                                if (left<right)
                                {
                                        short tmp0=drawList[right][0];
                                        short tmp1=drawList[right][1];
                                        short tmp2=drawList[right][2];
                                        drawList[right][0]=drawList[left][0];
                                        drawList[right][1]=drawList[left][1];
                                        drawList[right][2]=drawList[left][2];
                                        drawList[left][0]=tmp0;
                                        drawList[left][1]=tmp1;
                                        drawList[left][2]=tmp2;
                                }
                        } while (left<right);

                        // The pivot row is swapped into index right, which splits the range into
                        // two parts that are each sorted recursively.
                        drawList[row][0]=drawList[right][0];
                        drawList[row][1]=drawList[right][1];
                        drawList[row][2]=drawList[right][2];
                        drawList[right][0]=x;
                        drawList[right][1]=y;
                        drawList[right][2]=z;
                        if (row<right)
                        {
                                sortUnitsByY(row,right);
                        }
                        if (right+1<col)
                        {
                                sortUnitsByY(right+1,col);
                        }
                }

        }

    private static void drawSprites(Graphics g) {
        if (drawCount > 1) {
            // Rows are reordered before drawing, so later drawList rows paint over earlier ones.
            sortUnitsByY(0, drawCount);
        }
        for (int i = 0; i < drawCount; ++i) {
            // Column 2 picks the list (0 is homePlayers, anything else awayPlayers); column 0 is
            // the index within it.
            if (drawList[i][2] == 0) {
                homePlayers[drawList[i][0]].draw(g);
            } else {
                awayPlayers[drawList[i][0]].draw(g);
            }
        }
        // A goalie is drawn and ticked only once the world has scrolled past -223800 or 223800
        // toward its side, or while it is in action 4; the same test gates it everywhere in this
        // class.
        if (world.sideOffset < -223800 || leftGoalie.action == 4) {
            leftGoalie.draw(g);
        }
        if (world.sideOffset > 223800 || rightGoalie.action == 4) {
            rightGoalie.draw(g);
        }
        if (world.foundType6) {
            Point2D p = toScreen(world.leftMarker);
            drawSprite(g, 17, p.posX, p.posY, 0);
        }
        if (world.foundType7) {
            Point2D p = toScreen(world.rightMarker);
            drawSprite(g, 16, p.posX, p.posY, 0);
        }
    }

    // Standings columns: 0 played, 1 won, 2 drawn, 3 lost, 4 goals for, 5 goals against, 6 points.
    private static void recordMatch(int p1, int p2, int t1, int t2) {
        // p1 and p2 are the goals of t1 and t2; e.g. 2-1 adds a game to both, 2 for and 1 against
        // to t1, the reverse to t2, plus 3 points and a win to t1 and a loss to t2.
        groupTable[t1][0]++;
        groupTable[t2][0]++;
        groupTable[t1][4] += p1;
        groupTable[t2][4] += p2;
        groupTable[t1][5] += p2;
        groupTable[t2][5] += p1;
        if (p1 > p2) {
            groupTable[t1][6] += 3;
            groupTable[t1][1]++;
            groupTable[t2][3]++;
        } else if (p1 < p2) {
            groupTable[t2][6] += 3;
            groupTable[t1][3]++;
            groupTable[t2][1]++;
        } else if (p1 == p2) {
            groupTable[t1][6]++;
            groupTable[t2][6]++;
            groupTable[t1][2]++;
            groupTable[t2][2]++;
        }
    }

    // Returns the group leader by points, then goal difference, skipping the excluded team.
    private static byte pickBestTeam(byte unmark) {
        byte via = 0;
        byte dg = 0;
        byte g1 = 0;
        byte g2 = 0;
        // The test reduces to unmark != 0: the scan starts from team 0 unless team 0 is the
        // excluded one, then from team 1; -1 excludes nobody.
        if (unmark == -1 || unmark != 0) {
            via = 0;
            dg = groupTable[0][6];
            g1 = groupTable[0][4];
            g2 = groupTable[0][5];
        } else {
            via = 1;
            dg = groupTable[1][6];
            g1 = groupTable[1][4];
            g2 = groupTable[1][5];
        }
        // Only rows 0 to 3 are read, so a group holds exactly four teams.
        for (byte i = (byte) (via + 1); i < 4; ++i) {
            if (i == unmark) continue;
            if (dg < groupTable[i][6]) {
                via = i;
                dg = groupTable[via][6];
                g1 = groupTable[via][4];
                g2 = groupTable[via][5];
                continue;
            }
            if (dg == groupTable[i][6]) {
                // Ties on points fall to goal difference, and on equal difference the earlier team
                // keeps the lead; e.g. a team on 6 points at 5-3 (+2) is passed by one on 6 points
                // at 6-3 (+3), but not by one at 4-2.
                if (g1 - g2 >= groupTable[i][4] - groupTable[i][5]) continue;
                via = i;
                dg = groupTable[via][6];
                g1 = groupTable[via][4];
                g2 = groupTable[via][5];
            }
        }
        return via;
    }

    // Moves the tracked team one round up the bracket on a win, otherwise drops it out.
    private static void advanceBracket(int p1, int p2) {
        // round must be at least 4, so that round - 4 names a row.
        if (p1 > p2) {
            // A win copies the tracked team from the previous round's row into the parent slot;
            // index 5 moves to slot 2.
            bracket[round - 3][bracketSlot / 2] = bracket[round - 3 - 1][bracketSlot];
            bracketSlot /= 2;
            return;
        }
        // A draw counts as a loss; the sibling slot (index + 1 when even, index - 1 when odd)
        // takes the parent slot, and -1 marks the tracked team as out.
        if (bracketSlot % 2 == 0) {
            bracket[round - 3][bracketSlot / 2] = bracket[round - 3 - 1][bracketSlot + 1];
        } else {
            bracket[round - 3][bracketSlot / 2] = bracket[round - 3 - 1][bracketSlot - 1];
        }
        bracketSlot = -1;
    }

    /**
     * stateFrame 1 sets up a kick, 2 aims it, any other value plays it out; returns 1 once the
     * the ball's tick reports status 0 there, else 0.
     */
    private static int runMatchFrame(Graphics g, boolean repaint) {
        switch (stateFrame) {
            case 1: {
                needsRedraw = true;
                if (carrier != null && carrier.linked != null) {
                    carrier.linked = null;
                    carrier.direction = -1;
                    
                    // Reduces the action modulo 8 when the carried ball is released.
                    carrier.setAction((byte) (carrier.action % 8));

                    carrier.blocked = false;
                    carrier = null;
                    ball.setAction((byte) 0);
                    ball.waitTimer = 20;
                    ball.pathTimer = null;
                    // -10000 matches no key code, so the stored key counts as consumed.
                    heldKey = -10000;
                }
                setCamera(aim.posX, aim.posY);
                
                // && binds before ||, so the kick setup is left when the ball's path is in view,
                // or when the last key is none of the confirm keys 8, -6 and 53.
                if (ball.pathTimer != null && isInView(ball.position)
                        || heldKey != 8 && heldKey != -6 && heldKey != 53) {
                    clearKeys();
                    stateFrame = 0;
                    ball.tick(-1);
                    ball.waitTimer = 20;
                    for (int i = 0; i < 10; ++i) {
                        homePlayers[i].cooldown = 500;
                        homePlayers[i].tick(-1);
                        awayPlayers[i].cooldown = 500;
                        awayPlayers[i].tick(-1);
                    }
                    break;
                }
                
                if (cGame.gameState == 17) {
                    playMusic(3);
                }
                
                heldKey = -10000;
                stateFrame = 1;
                cObject c = null;
                
                // restartSide must be 0 or 1 here: c is read after the switch, and no other value
                // assigns it.
                switch (restartSide) {
                    case 0: {
                        // Mirrors the right-side setup: offsets (-14, +7) here against (+14, -7)
                        // there, and the aim ends 40 past the far goalie with -20 in Y instead of
                        // 40 before it with +20.
                        aim.setPosition(world.awayGoal.posX - 14, world.awayGoal.posY + 7);
                        
                        ball.position.copyFrom(aim);
                        ball.spawnAt(ball.position, new Point2D());
                        ball.setAction((byte) 0);
                        ball.waitTimer = 0;
                        resetUnitPositions((byte) -1, (byte) -1, false);
                        
                        c = findNearestUnit((byte) -1, (byte) 0, aim, 1000);
                        c.position.copyFrom(aim);
                        c.setup(c.slot, (byte) 0, (byte) 1, "", null, homeFormation);
                        c.waypoint = ball.position;
                        
                        c.setAction((byte) 55);
                        
                        rightGoalie.setAction((byte) 5);
                        rightGoalie.tick(-1);
                        
                        int ran = nextRandom(40);
                        
                        // A coin flip picks the side, and the Y offset is half the X offset: ran
                        // 20 puts the cursor at (-20, -10) from the goalie, ran -20 at (+20, +10).
                        if (nextRandom(2) < 1) {
                            ran = -ran;
                        }
                        cursor.setPosition(rightGoalie.waypoint.posX - ran, rightGoalie.waypoint.posY - (ran >> 1));
                        aim.setPosition(rightGoalie.waypoint.posX + 40, rightGoalie.waypoint.posY - 20);

                        break;
                    }
                    case 1: {
                        aim.setPosition(world.homeGoal.posX + 14, world.homeGoal.posY - 7);
                        
                        ball.position.copyFrom(aim);
                        ball.spawnAt(ball.position, new Point2D());
                        ball.setAction((byte) 0);
                        ball.waitTimer = 0;
                        resetUnitPositions((byte) -1, (byte) -1, false);
                        
                        c = findNearestUnit((byte) -1, (byte) 1, aim, 1000);
                        c.position.copyFrom(aim);
                        c.setup(c.slot, (byte) 1, (byte) 1, "", null, awayFormation);
                        c.waypoint = ball.position;

                        c.setAction((byte) 54);
                        
                        leftGoalie.setAction((byte) 5);
                        leftGoalie.tick(-1);
                        
                        int ran = nextRandom(40);
                        if (nextRandom(2) < 1) {
                            ran = -ran;
                        }
                        cursor.setPosition(leftGoalie.waypoint.posX - ran, leftGoalie.waypoint.posY - (ran >> 1));
                        
                        aim.setPosition(leftGoalie.waypoint.posX - 40, leftGoalie.waypoint.posY + 20);
                        
                        break;
                    }
                    default:
                        break;
                }
                
                setCamera(aim.posX, aim.posY);
                resetUnitPositions(c.team, c.slot, false);
                break;
            }
            case 2: {
                needsRedraw = true;
                // State 2 drops back to 1 every frame unless the ball has a path.
                stateFrame = 1;
                ball.tick(-1);
                
                if (restartSide == humanSide) {
                    // penaltyRound >> 1 << 1 clears the low bit to keep a 2:1 slope; penaltyRound 5 moves
                    // the cursor 14 in X and 7 in Y each frame.
                    cursor.posX += 10 + (penaltyRound >> 1 << 1);
                    cursor.posY += 5 + (penaltyRound >> 1);
                    
                    if (world.sideOffset < -223800 || leftGoalie.action == 4) {
                        leftGoalie.tick(heldKey);
                        
                        // Once 40 past the goalie the cursor jumps back to 40 before it, so it
                        // sweeps the goal again and again.
                        if (cursor.posX > leftGoalie.waypoint.posX + 40) {
                            cursor.setPosition(leftGoalie.waypoint.posX - 40, leftGoalie.waypoint.posY - 20);
                        }
                        setCamera(leftGoalie.waypoint.posX + 10, leftGoalie.waypoint.posY);
                    }
                    if (world.sideOffset > 223800 || rightGoalie.action == 4) {
                        rightGoalie.tick(heldKey);
                        
                        if (cursor.posX > rightGoalie.waypoint.posX + 40) {
                            cursor.setPosition(rightGoalie.waypoint.posX - 40, rightGoalie.waypoint.posY - 20);
                        }
                        setCamera(rightGoalie.waypoint.posX - 10, rightGoalie.waypoint.posY);
                    }
                } else {
                    
                    // On the other side the cursor sits on the goalie's waypoint instead of
                    // sweeping.
                    if (world.sideOffset < -223800 || leftGoalie.action == 4) {
                        cursor.setPosition(leftGoalie.waypoint.posX,
                                leftGoalie.waypoint.posY);
                        
                        setCamera(leftGoalie.waypoint.posX + 10, leftGoalie.waypoint.posY);
                    }
                    if (world.sideOffset > 223800 || rightGoalie.action == 4) {
                        cursor.setPosition(rightGoalie.waypoint.posX,
                                rightGoalie.waypoint.posY);
                        
                        setCamera(rightGoalie.waypoint.posX - 10, rightGoalie.waypoint.posY);
                    }
                }
                
                for (int i = 0; i < 10; ++i) {
                    homePlayers[i].cooldown = 500;
                    homePlayers[i].tick(heldKey);
                    awayPlayers[i].cooldown = 500;
                    awayPlayers[i].tick(heldKey);
                }
                if (ball.pathTimer != null) {
                    stateFrame = 2;
                    aim.copyFrom(chasers[restartSide].position);
                }
                break;
            }
            default: {
                needsRedraw = true;
                setCamera(aim.posX, aim.posY);
                
                byte status = ball.tick(-1);
                
                if (world.sideOffset < -223800 || leftGoalie.action == 4) {
                    leftGoalie.tick(heldKey);
                }
                if (world.sideOffset > 223800 || rightGoalie.action == 4) {
                    rightGoalie.tick(heldKey);
                }

                for (int i = 0; i < 10; ++i) {
                    homePlayers[i].tick(heldKey);
                    awayPlayers[i].tick(heldKey);
                }
                // Status 0 ends the match frame and clears the status text.
                if (status == 0) {
                    statusText = "";
                    return 1;
                }
                break;
            }
        }
        
        if (repaint && needsRedraw) {
            needsRedraw = false;
            
            switch (stateFrame) {
                case 0:
                    if (ball.pathTimer != null && isInView(ball.position)) {
                        renderWorld(g);
                        ball.draw(g);
                        drawSprites(g);
                    } else {
                        if (!getText(0, 5, -1).equals(statusText)) {
                            renderWorld(g);
                            ball.draw(g);
                            drawSprites(g);
                            
                            if (cGame.gameState == 17) {
                                final int msgWidth = 236;
                                final int msgHeight = 160;
                                int x = offsetX + 2;
                                int y = offsetY + 96;
                                g.setClip(offsetX, offsetY, SCREEN_WIDTH, SCREEN_HEIGHT);
                                g.setColor(0);
                                g.fillRect(x, y, msgWidth, msgHeight);
                                g.setColor(16777215);
                                g.drawRect(x, y, msgWidth, msgHeight);
                                g.drawLine(x, y + 80, x + msgWidth,
                                        y + 80);
                                // The parity of penaltyRound swaps which team's name and flag take the
                                // top half and which the bottom.
                                if (penaltyRound % 2 == 0) {
                                    drawGlyphString(g, getText(6, homeTeam, -1),
                                            x - offsetX + 2,
                                            y - offsetY + 80 - 5, 2, -1);
                                    drawGlyphString(g, getText(6, rivalTeam, -1),
                                            x - offsetX + 2,
                                            y - offsetY + msgHeight - 5,
                                            2, -1);
                                    drawSprite(g, 18, x - offsetX + 1, y - offsetY +
                                            22, homeTeam);
                                    drawSprite(g, 18, x - offsetX + 1, y - offsetY +
                                            80 + 22, rivalTeam);
                                } else {
                                    drawGlyphString(g, getText(6, rivalTeam, -1),
                                            x - offsetX + 2,
                                            y - offsetY + 80 - 5, 2, -1);
                                    drawGlyphString(g, getText(6, homeTeam, -1),
                                            x - offsetX + 2,
                                            y - offsetY + msgHeight - 5,2,  -1);
                                    drawSprite(g, 18, x - offsetX + 1, y - offsetY +
                                            22, rivalTeam);
                                    drawSprite(g, 18, x - offsetX + 1, y - offsetY +
                                            80 + 22, homeTeam);
                                }
                                
                                g.setClip(offsetX, offsetY, SCREEN_WIDTH, SCREEN_HEIGHT);
                                
                                // Show the page of five result cells holding the last played entry
                                int margin = 0;
                                int k = 0;
                                int q = 0;
                                // The page comes from the first unused cell (-1) among 20; first
                                // free at 7 gives margin 6, page 1, cells 5 to 9. A free first
                                // cell and a full table both show page 0.
                                do {
                                    if (penaltyResults[q][0] == -1) {
                                        margin = q;
                                        break;
                                    }
                                } while (++q < 20);
                                if (--margin < 0) {
                                    margin = 0;
                                }
                                margin /= 5;
                                x += 81;
                                for (int i = margin * 5; i < margin * 5 + 5; ++i) {
                                    // 0 fills the cell red, 1 green; any other value leaves only
                                    // the white outline.
                                    switch (penaltyResults[i][0]) {
                                        case 0:
                                            g.setColor(16711680);
                                            g.fillRect(x, y + 20, 22, 40);
                                            break;
                                        case 1:
                                            g.setColor(48457);
                                            g.fillRect(x, y + 20, 22, 40);
                                            break;
                                        default:
                                            break;
                                    }
                                    g.setClip(offsetX, offsetY, SCREEN_WIDTH, SCREEN_HEIGHT);
                                    g.setColor(16777215);
                                    g.drawRect(x, y + 20, 22, 40);
                                    
                                    switch (penaltyResults[i][1]) {
                                        case 0:
                                            g.setColor(16711680);
                                            g.fillRect(x, y + 80 + 20, 22, 40);
                                            break;
                                        case 1:
                                            g.setColor(48457);
                                            g.fillRect(x, y + 80 + 20, 22, 40);
                                            break;
                                        default:
                                            break;
                                    }
                                    g.setClip(offsetX, offsetY, SCREEN_WIDTH, SCREEN_HEIGHT);
                                    g.setColor(16777215);
                                    g.drawRect(x, y + 80 + 20, 22, 40);
                                    // Cells are 22 wide on a 31 step, so five span 146 pixels
                                    // starting 81 in from the panel.
                                    x += 31;
                                }
                                drawHudTop(g);
                            } else {
                                playMusic(3);
                            }
                            
                            drawMenuItem(g, getText(0, 5, -1), 0, 1, 8, 0,
                                    0x448843, SCREEN_WIDTH, 30, 0, 0, false);
                        }
                    }
                    break;
                case 1:
                    renderWorld(g);
                    
                    if (restartSide == humanSide) {
                        Point2D point4 = toScreen(aim.posX + offsetX, aim.posY + offsetY);
                        // The clip is the marker's bounding box; frames 0 and 1 swap the outer and
                        // inner ellipse colours so the marker blinks.
                        g.setClip(point4.posX - 10, point4.posY - 5, 20, 10);
                        if (frame == 1) {
                            g.setColor(0);
                        } else {
                            g.setColor(16777215);
                        }
                        
                        g.fillArc(point4.posX - 10, point4.posY - 5, 20, 10, 0, 360);
                        if (frame == 0) {
                            g.setColor(0);
                        } else {
                            g.setColor(16777215);
                        }
                        g.fillArc(point4.posX - 4, point4.posY - 2, 8, 4, 0, 360);
                    }
                    
                    ball.draw(g);
                    
                    drawSprites(g);
                    
                    if (restartSide == humanSide) {
                        // The clip goes back to the full screen before the cursor bar is drawn.
                        g.setClip(offsetX, offsetY, SCREEN_WIDTH, SCREEN_HEIGHT);
                        g.setColor(0);
                        Point2D point4 = toScreen(cursor.posX + offsetX, cursor.posY + offsetY);
                        g.fillRect(point4.posX - 2, point4.posY - 5, 4, 10);
                        g.setColor(16777215);
                        g.drawRect(point4.posX - 2, point4.posY - 5, 4, 10);
                    }
                    drawHudBottom(g);
                    break;
                default:
                    renderWorld(g);
                    ball.draw(g);
                    drawSprites(g);
                    drawHudBottom(g);
                    break;
            }
        }
        return 0;
    }

    /**
     * Returns 0 to keep playing, otherwise 1 or 2 as set below; a later assignment to res replaces
     * an earlier one.
     */
    private static int runPlayFrame(Graphics g) {
        int res = 0;
        byte status = ball.tick(-1);
        
        switch (status) {
            case 0:
                cursor.copyFrom(ball.position);
                break;
            case 1:
            case 3:
            case 4:
                // Status 1, 3 or 4 ends the play only when the ball has no path or its position is
                // out of view.
                if (ball.pathTimer == null
                        || (ball.pathTimer != null && !isInView(ball.position))) {
                    res = 1;
                }
                break;
            case 6:
                // Status 6 and 7 end the play with 2 unless the ball is in action 2.
                if (ball.action != 2) {
                    res = 2;
                    playMusic(5);
                }
                break;
            case 7:
                if (ball.action != 2) {
                    res = 2;
                    playMusic(5);
                }
                break;
            default:
                break;
        }
        
        if (ball.action == 0) {
            setCamera(cursor.posX, cursor.posY);
        } else {
            // Any non-zero ball action needs carrier to be set, since the camera follows it.
            setCamera(carrier.position.posX, carrier.position.posY);
        }

        if (world.sideOffset < -223800 || leftGoalie.action == 4) {
            leftGoalie.tick(heldKey);
            
            // This runs after the status switch, so an idle goalie past 500 frame-timer ticks
            // while the ball is in action 2 can turn a 2 into 1.
            if (ball.action == 2 && leftGoalie.action == 0 && leftGoalie.frameTimer > 500) {
                res = 1;
            }
        }

        if (world.sideOffset > 223800 || rightGoalie.action == 4) {
            rightGoalie.tick(heldKey);
            
            if (ball.action == 2 && rightGoalie.action == 0 && rightGoalie.frameTimer > 500) {
                res = 1;
            }
        }

        nearestReady = false;
        for (int i = 0; i < 10; ++i) {
            homePlayers[i].tick(heldKey);
            awayPlayers[i].tick(heldKey);
        }
        
        renderWorld(g);
        
        // Above HIGH_BALL the ball is drawn over the other units, otherwise beneath them.
        if (ball.turnTimer > HIGH_BALL) {
            drawSprites(g);
            ball.draw(g);
        } else {
            ball.draw(g);
            drawSprites(g);
        }
        
        return res;
    }

    // Draws a five-cell rating bar; only the position, row offset and level are used.
    private static void drawPowerBar(Graphics g, int x, int y, int leftMargin, int rowOffset, int spacing, int barHeight, int cellWidth, int level) {
        g.setColor(0);
        // A black 35x10 box at x + 72 holds five 5x8 cells 7 apart from x + 73; level 3 reddens
        // the first three, level 5 or more all, 0 or less none.
        g.fillRect(offsetX + x + 68 + 4, offsetY + y + rowOffset, 35, 10);
        
        for (int j = 0; j < 5; ++j) {
            if (level > j) {
                g.setColor(16711680);
                g.fillRect(offsetX + x + 68 + j * 7 + 5,
                        offsetY + y + rowOffset + 1, 5, 8);
            } else {
                g.setColor(7747084);
                g.fillRect(offsetX + x + 68 + j * 7 + 5,
                        offsetY + y + rowOffset + 1, 5, 8);
            }
        }
    }

    /**
     * Returns -1 until a team is confirmed or the screen is left.
     */
    private static int runMenuFrame(Graphics g, boolean repaint) {
        if (stateFrame == 1) {
            // Preselects the team after the last chosen one, wrapping past the end of teamTable to
            // 0; with none chosen it starts at 0.
            if (homeTeam == -1) {
                selected = 0;
            } else {
                selected = (byte) (homeTeam + 1);
                if (selected >= Texts.teamTable.length) {
                    selected = 0;
                }
            }
            needsRedraw = true;
        } else {
            switch (popKey()) {
                // Backing out clears both team choices and returns -1, the same value as no choice
                // yet.
                case -7:
                    homeTeam = -1;
                    rivalTeam = -1;
                    restorePreviousScreen();
                    return -1;
                case -6:
                case 8:
                case 53:
                    playMusic(2);
                    stateFrame = 0;
                    // The confirmed value is an index into Texts.teamTable.
                    return selected;
                case 1:
                case 2:
                case 50:
                case 52:
                    playMusic(1);
                    if (--selected < 0) {
                        selected = (byte) (Texts.teamTable.length - 1);
                    }
                    needsRedraw = true;
                    initLayout(false);
                    break;
                case 5:
                case 6:
                case 54:
                case 56:
                    playMusic(1);
                    if (++selected >= Texts.teamTable.length) {
                        selected = 0;
                    }
                    needsRedraw = true;
                    initLayout(false);
                    break;
                default:
                    break;
            }
        }
        
        if (repaint) {
            if (needsRedraw) {
                needsRedraw = false;
                drawBackground(g);
                if (homeTeam == -1) {
                    drawMenuItem(g, getText(2, 0, 0), 2, 1, 8, 0, 0x448843, SCREEN_WIDTH, 30, 0, 0, true);
                } else {
                    drawMenuItem(g, getText(2, 0, 1), 2, 1, 8, 0, 0x448843, SCREEN_WIDTH, 30, 0, 0, true);
                }
                int x = SCREEN_WIDTH / 2 - (images[20].getWidth() >> 1);
                int y = SCREEN_HEIGHT / 2 - (images[20].getHeight() >> 1);
                drawSprite(g, 20, x, y, 0);
                drawGlyphString(g, getText(6, selected, -1), SCREEN_WIDTH / 2, y + 10, 0, 1);
                drawSprite(g, 18, x + images[20].getWidth() / 2 - 28, y + 29, selected);
                final int margin = 5;
                x += images[20].getHeight() / 4;
                int yShift = 75;
                int adv = 12;

                drawGlyphString(g, getText(2, 0, 2), x + margin, y + yShift, 2, -1);
                measureMetric(getText(2, 0, 2),
                        margin);
                yShift += adv;
                drawGlyphString(g, getText(2, 0, 3), x + margin, y + yShift, 2, -1);
                measureMetric(getText(2, 0, 3),
                        margin);
                yShift += adv;
                drawGlyphString(g, getText(2, 0, 4), x + margin, y + yShift, 2, -1);
                measureMetric(getText(2, 0, 4),
                        margin);
                // Bars sit at row offsets 72, 84 and 96, three pixels above the labels at 75, 87
                // and 99; columns 1 to 3 of the team's row must parse as integers.
                drawPowerBar(g, x, y, 68, 72, 7, 10, 5,
                        Integer.parseInt(Texts.teamTable[selected][1]));
                drawPowerBar(g, x, y, 68, 84, 7, 10, 5,
                        Integer.parseInt(Texts.teamTable[selected][2]));
                drawPowerBar(g, x, y, 68, 96, 7, 10, 5,
                        Integer.parseInt(Texts.teamTable[selected][3]));
            }
            
            advanceAnimation();
            // arrowAnim 4 to 7 hold two sprite positions; arrowAnim[0] equal to 0 picks frames 3
            // and 2, anything else 1 and 0.
            drawSprite(g, 3, arrowAnim[4], arrowAnim[5],
                    arrowAnim[0] == 0 ? 3 : 1);
            drawSprite(g, 3, arrowAnim[6], arrowAnim[7],
                    arrowAnim[0] == 0 ? 2 : 0);
        }

        return -1;
    }

    /**
     * Runs one frame of the picture selection menu: returns the chosen index on confirm and -1
     * otherwise. Only when gameState is 21 can the choice be moved, and it wraps at both ends.
     */
    private static int drawSelectionMenu(Graphics g, boolean repaint) {
        if (stateFrame == 1) {
            // first entry: start from the entry after the last chosen one
            if (stadium == -1) {
                selected = 0;
            } else if (gameState == 21) {
                // With 8 entries in Texts.infoTable[6] and stadium 7, this gives 8, which wraps to
                // 0.
                selected = (byte) (stadium + 1);
                if (selected >= Texts.infoTable[6].length) {
                    selected = 0;
                }
            } else {
                selected = stadium;
            }
            needsRedraw = true;
        } else {
            // popKey takes at most one key per call, so each frame reacts to a single press.
            switch (popKey()) {
                case -7:
                    if (gameState == 21) {
                        // Clearing stadium makes the next entry into this menu start at 0.
                        stadium = -1;
                    }
                    stateFrame = 2;
                    setGameState((byte) 2);
                    return -1;
                case -6:
                case 8:
                case 53:
                    playMusic(2);
                    stateFrame = 0;
                    return selected;
                case 1:
                case 2:
                case 50:
                case 52:
                    if (gameState == 21) {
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
                    if (gameState == 21) {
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
        // Keys are handled even when repaint is false; only drawing depends on it.
        if (repaint) {
            if (needsRedraw) {
                needsRedraw = false;
                drawBackground(g);
                drawMenuItem(g, getText(8, 0, 0), 0, 1, 8, 0, 4491331, 240, 30, 0, 0, true);
                // Centres image 31 on the 240-px-wide screen: a width of 200 gives i = 20.
                int i = 120 - (images[31].getWidth() >> 1);
                int j = 160 - (images[31].getHeight() >> 1);
                g.setColor(7747084);
                // The caption bar sits 24 px above the picture and is 16 px high; the outline is 1
                // px smaller to stay inside it.
                g.fillRect(offsetX, j - 4 - 20 + offsetY, 240, 16);
                g.setColor(16777215);
                g.drawRect(offsetX, j - 4 - 20 + offsetY, 239, 15);
                drawGlyphString(g, getText(7, selected, -1), 120, j - 20, 0, 1);
                drawSprite(g, 31, 0, 0, 0);
                int k = i + images[31].getHeight() / 4;
                int m = j + 12 + 107;
                g.setColor(7747084);
                g.fillRect(offsetX, m - 2 + offsetY, 240, 25);
                System.out.println(240);
                g.setColor(16777215);
                g.drawRect(offsetX, m - 2 + offsetY, 239, 24);
                drawGlyphString(g, getText(8, 0, 2), k + 5, m, 2, -1);
                int n = measureMetric(getText(8, 0, 2), 5);
                drawGlyphString(g, getText(8, 0, 3), k + 5, m + 12, 2, -1);
                int i1 = measureMetric(getText(8, 0, 3), 5);
                // Both values start at k + n + 15, with n the larger of the two label measures, so
                // the two value lines share one column.
                if (n < i1) {
                    n = i1;
                }
                // Each entry owns two texts: entry 3 uses items 6 and 7.
                drawGlyphString(g, getText(8, 4, selected << 1), k + n + 15, m, 2, -1);
                drawGlyphString(g, getText(8, 4, (selected << 1) + 1), k + n + 15, m + 12, 2, -1);
                // red marker around the selected entry's point on the picture
                g.setColor(16711680);
                // stadiumPoints holds x,y pairs. x is used as given, but y is added to the picture
                // top j.
                g.drawRect(Define.stadiumPoints[(selected << 1)] - 10 + offsetX, j + Define.stadiumPoints[(selected << 1) + 1] - 10 + offsetY, 20, 20);
                // A second box 1 px further out makes the marker outline 2 px thick.
                g.drawRect(Define.stadiumPoints[(selected << 1)] - 10 - 1 + offsetX, j + Define.stadiumPoints[(selected << 1) + 1] - 10 - 1 + offsetY, 22, 22);
            }
            // The animated sprites are drawn on every drawing frame, not only when needsRedraw is
            // set.
            if (gameState == 21) {
                advanceAnimation();
                drawSprite(g, 3, arrowAnim[4], arrowAnim[5], arrowAnim[0] == 0 ? 3 : 1);
                drawSprite(g, 3, arrowAnim[6], arrowAnim[7], arrowAnim[0] == 0 ? 2 : 0);
            }
        }
        return -1;
    }

    private static int drawSettingsMenu(Graphics g, boolean repaint) {
        if (stateFrame == 1) {
            // first entry: start from the entry after the last chosen one
            if (weather == -1) {
                selected = 0;
            } else if (gameState == 23) {
                selected = (byte) (weather + 1);
                // The last entry of Texts.infoTable[5] is never selectable. With length 4,
                // selected runs 0..2.
                if (selected >= Texts.infoTable[5].length - 1) {
                    selected = 0;
                }
            } else {
                selected = weather;
            }
            needsRedraw = true;
        } else {
            switch (popKey()) {
                // Going back leads to state 21 when gameState is 23 and to state 22 otherwise.
                case -7:
                    if (gameState == 23) {
                        weather = -1;
                        setGameState((byte) 21);
                    } else {
                        setGameState((byte) 22);
                    }
                    stateFrame = 0;
                    return -1;
                case -6:
                case 8:
                case 53:
                    playMusic(2);
                    stateFrame = 0;
                    return selected;
                case 1:
                case 2:
                case 50:
                case 52:
                    if (gameState == 23) {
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
                    if (gameState == 23) {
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
        if (repaint) {
            if (needsRedraw) {
                needsRedraw = false;
                drawBackground(g);
                drawMenuItem(g, getText(2, 5, 0), 0, 1, 8, 0, 4491331, 240, 30, 0, 0, true);
                int i = 120 - (images[32].getWidth() >> 1);
                int j = 160 - (images[32].getHeight() >> 1);
                g.setColor(7747084);
                g.fillRect(offsetX, j - 4 - 20 + offsetY, 240, 16);
                g.setColor(16777215);
                g.drawRect(offsetX, j - 4 - 20 + offsetY, 239, 15);
                // Text 0 of this group is the heading drawn above, so entry n shows text n + 1.
                drawGlyphString(g, getText(2, 5, selected + 1), 120, j - 20, 0, 1);
                drawSprite(g, 32, 0, 0, 0);
                // frame around the selected tile
                g.setColor(3340053);
                // weatherBoxes holds x,y pairs relative to the picture's top-left corner (i, j).
                // Width 59 and height 44 draw a 60x45 outline, and the second one is 1 px larger
                // on each side.
                g.drawRect(i + Define.weatherBoxes[(selected << 1)] + offsetX, j + Define.weatherBoxes[(selected << 1) + 1] + offsetY, 59, 44);
                g.drawRect(i + Define.weatherBoxes[(selected << 1)] - 1 + offsetX, j + Define.weatherBoxes[(selected << 1) + 1] - 1 + offsetY, 61, 46);
            }
            if (gameState == 23) {
                advanceAnimation();
                drawSprite(g, 3, arrowAnim[4], arrowAnim[5], arrowAnim[0] == 0 ? 3 : 1);
                drawSprite(g, 3, arrowAnim[6], arrowAnim[7], arrowAnim[0] == 0 ? 2 : 0);
            }
        }
        return -1;
    }

    /**
     * Draws two 6-px red dots with a black shadow 1 px down-right. The shadow is painted first so
     * red stays on top. Each dot's right edge sits on a third of width: a width of 90 puts
     * the dots at x+24 and x+54.
     */
    private static void drawDotPair(Graphics g, int x, int y, short size, short width) {
        g.setColor(0);
        // The division truncates before the multiply, so a width of 100 gives 33 and 66.
        g.fillArc(x + width / 3 - 6 + 1, y - 6 + 1, 6, 6, 0, 360);
        g.fillArc(x + 2 * (width / 3) - 6 + 1, y - 6 + 1, 6, 6, 0, 360);
        g.setColor(16711680);
        g.fillArc(x + width / 3 - 6, y - 6, 6, 6, 0, 360);
        g.fillArc(x + 2 * (width / 3) - 6, y - 6, 6, 6, 0, 360);
    }

    /**
     * Same as drawDotPair but at quarters: a width of 100 gives 25, 50 and 75.
     */
    private static void drawDotTriple(Graphics g, int x, int y, short size, short width) {
        g.setColor(0);
        g.fillArc(x + width / 4 - 6 + 1, y - 6 + 1, 6, 6, 0, 360);
        g.fillArc(x + 2 * (width / 4) - 6 + 1, y - 6 + 1, 6, 6, 0, 360);
        g.fillArc(x + 3 * (width / 4) - 6 + 1, y - 6 + 1, 6, 6, 0, 360);
        g.setColor(16711680);
        g.fillArc(x + width / 4 - 6, y - 6, 6, 6, 0, 360);
        g.fillArc(x + 2 * (width / 4) - 6, y - 6, 6, 6, 0, 360);
        g.fillArc(x + 3 * (width / 4) - 6, y - 6, 6, 6, 0, 360);
    }

    /**
     * Odd eighths put one dot in each of four equal slots: a width of 80 gives 10, 30, 50 and 70.
     */
    private static void drawDotQuad(Graphics g, int x, int y, short size, short width) {
        g.setColor(0);
        g.fillArc(x + width / 8 - 6 + 1, y - 6 + 1, 6, 6, 0, 360);
        g.fillArc(x + 3 * (width / 8) - 6 + 1, y - 6 + 1, 6, 6, 0, 360);
        g.fillArc(x + 5 * (width / 8) - 6 + 1, y - 6 + 1, 6, 6, 0, 360);
        g.fillArc(x + 7 * (width / 8) - 6 + 1, y - 6 + 1, 6, 6, 0, 360);
        g.setColor(16711680);
        g.fillArc(x + width / 8 - 6, y - 6, 6, 6, 0, 360);
        g.fillArc(x + 3 * (width / 8) - 6, y - 6, 6, 6, 0, 360);
        g.fillArc(x + 5 * (width / 8) - 6, y - 6, 6, 6, 0, 360);
        g.fillArc(x + 7 * (width / 8) - 6, y - 6, 6, 6, 0, 360);
    }

    /**
     * The cast to T is unchecked, so any Throwable, checked or not, leaves without a throws
     * clause. The return type lets callers write "throw rethrow(e)" to end a branch.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Loads /res/<n>.png into images[n] unless the slot is already set; failures leave it null.
     */
    static void loadImage(int n) {
        if (images[n] != null) {
            return;
        }
        try {
            images[n] = Image.createImage("/res/" + n + ".png");
        } catch (Throwable t) {
            // Exceptions and OutOfMemoryError alike: the slot stays null.
        }
    }

    static void unloadImage(int n) {
        // The callers run System.gc() themselves.
        images[n] = null;
    }

    /**
     * Loads /res/<n>.png with its 21-colour PLTE replaced by the kit palette kitPalettes[team].
     */
    static void loadSpritePalette(int n, byte team) {
        try {
            InputStream is = "m".getClass().getResourceAsStream("/res/" + n + ".png");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int count;
            while ((count = is.read(buf)) != -1) {
                out.write(buf, 0, count);
            }
            is.close();
            byte[] png = out.toByteArray();
            // The PLTE chunk type, preceded by its big-endian length 63 (21 RGB entries).
            for (int i = 4; i + 3 < png.length; i++) {
                if (png[i] == 'P' && png[i + 1] == 'L' && png[i + 2] == 'T' && png[i + 3] == 'E'
                        && png[i - 4] == 0 && png[i - 3] == 0 && png[i - 2] == 0 && png[i - 1] == 63) {
                    // 63 palette bytes plus the 4-byte CRC, so the chunk stays valid.
                    System.arraycopy(kitPalettes[team], 0, png, i + 4, 67);
                    images[n] = Image.createImage(png, 0, png.length);
                    return;
                }
            }
        } catch (Throwable t) {
        }
        // No 21-entry PLTE found, or reading or decoding failed: the plain image is used.
        loadImage(n);
    }

    /**
     * Draws frame `frame` of image img with its top-left at (x, y) in the play area; -1 draws the
     * whole image.
     */
    static void drawSprite(Graphics g, int img, int x, int y, int frame) {
        Image image = images[img];
        if (image == null) {
            return;
        }
        // Frame height of the vertical strips; 0 = single-frame image.
        int fh = 0;
        switch (img) {
            case 3:
                fh = 32;
                break;
            case 8:
                fh = 30;
                break;
            case 9:
                fh = 14;
                break;
            case 18:
                fh = 40;
                break;
            case 19:
                fh = 10;
                break;
            case 24:
                fh = 16;
                break;
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
                // stadium tile sheets, one frame per tile row (world.tileHeight)
                fh = 40;
                break;
        }
        x += offsetX;
        y += offsetY;
        g.setClip(offsetX, offsetY, SCREEN_WIDTH, SCREEN_HEIGHT);
        if (frame >= 0 && fh > 0) {
            // Clipping rather than drawRegion, which throws for a frame outside the image.
            g.clipRect(x, y, image.getWidth(), fh);
            g.drawImage(image, x, y - frame * fh, 20);
        } else {
            g.drawImage(image, x, y, 20);
        }
        g.setClip(offsetX, offsetY, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    /**
     * Draws the size.posX x size.posY frame at (src.posX, src.posY) of image img, centred on the
     * world point (x, y).
     */
    static void drawSprite(Graphics g, int img, int x, int y, Point2D size, Point2D src) {
        Image image = images[img];
        int w = size.posX;
        int h = size.posY;
        if (image == null || w <= 0 || h <= 0) {
            return;
        }
        Point2D p = toScreen(x, y);
        int dx = offsetX + p.posX - w / 2;
        int dy = offsetY + p.posY - h / 2;
        g.setClip(offsetX, offsetY, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.clipRect(dx, dy, w, h);
        g.drawImage(image, dx - src.posX, dy - src.posY, 20);
        g.setClip(offsetX, offsetY, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    /**
     * Fills the whole canvas and draws the menu background image 2, if loaded; leaves the
     * play-area clip set.
     */
    static void drawBackground(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x0997D2);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setClip(offsetX, offsetY, SCREEN_WIDTH, SCREEN_HEIGHT);
        drawSprite(g, 2, 0, 0, 0);
    }

    /**
     * Text panel from from/10 to to/10 of the play-area height, e.g. (2, 10) covers y 68..308.
     */
    static void drawRowHighlight(Graphics g, int from, int to) {
        g.setClip(offsetX, offsetY, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(0x926D00);
        g.fillRect(offsetX + 2, offsetY + from * 32 + 4, 236, (to - from) * 32 - 16);
    }

    /**
     * Word-wraps text between the margins x and min(width, 240) - x; returns the y below the last
     * line.
     */
    static int drawWrappedText(Graphics g, String text, int x, int y, int width, int font, int align, boolean systemFont) {
        if (width > 240) {
            width = 240;
        }
        int maxWidth = width - 2 * x;
        int lineHeight;
        if (systemFont) {
            lineHeight = Font.getFont(64, 0, 8).getHeight();
        } else if (font == 0) {
            lineHeight = 8 + 3;
        } else {
            lineHeight = 5 + 3;
        }
        int lx = x;
        if (align == 1) {
            lx = x + maxWidth / 2;
        } else if (align == 2) {
            lx = x + maxWidth;
        }
        int len = text.length();
        int start = 0;
        while (start < len) {
            // The first word always starts the line, even when it is wider than the column.
            int end = text.indexOf(' ', start);
            if (end == -1) {
                end = len;
            }
            // Further words are added while the line still fits.
            while (end < len) {
                int next = text.indexOf(' ', end + 1);
                if (next == -1) {
                    next = len;
                }
                String s = text.substring(start, next);
                int w = systemFont ? measureStringWidth(s, 0) : measureMetric(s, font == 0 ? 4 : 5);
                if (w > maxWidth) {
                    break;
                }
                end = next;
            }
            String line = text.substring(start, end);
            // Both methods read align 0 or -1 as left, 1 as centre and 2 as right.
            if (systemFont) {
                drawTextAligned(g, line, lx, y, align);
            } else {
                drawGlyphString(g, line, lx, y, font, align);
            }
            y += lineHeight;
            start = end + 1;
        }
        return y;
    }

    /**
     * Soft-key label "OK" (image 26) in the bottom-left corner.
     */
    static void drawHudTop(Graphics g) {
        g.setClip(offsetX, offsetY, SCREEN_WIDTH, SCREEN_HEIGHT);
        if (images[26] != null) {
            drawSprite(g, 26, 0, 320 - images[26].getHeight(), 0);
        }
        drawGlyphString(g, getText(5, 0, -1), 3, 310, 2, -1);
    }

    /**
     * Soft-key label "BACK" (image 27) in the bottom-right corner.
     */
    static void drawHudRight(Graphics g) {
        g.setClip(offsetX, offsetY, SCREEN_WIDTH, SCREEN_HEIGHT);
        if (images[27] != null) {
            drawSprite(g, 27, 240 - images[27].getWidth(), 320 - images[27].getHeight(), 0);
        }
        drawGlyphString(g, getText(5, 1, -1), 237, 310, 2, 2);
    }

    /**
     * Soft-key label "PAUSE" (image 28) in the bottom-left corner, during play.
     */
    static void drawHudBottom(Graphics g) {
        g.setClip(offsetX, offsetY, SCREEN_WIDTH, SCREEN_HEIGHT);
        if (images[28] != null) {
            drawSprite(g, 28, 0, 320 - images[28].getHeight(), 0);
        }
        drawGlyphString(g, getText(5, 2, -1), 3, 310, 2, -1);
    }
}
