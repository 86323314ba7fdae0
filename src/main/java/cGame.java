import java.util.Calendar;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

/**
 * Canvas that drives the game loop, holds all game state in static fields and loads stored
 * settings.
 */
public class cGame extends Canvas implements Runnable, PlayerListener {
   private static Copaamerica midlet;
   private static cGame instance;
   private static byte state;
   private static byte mode;
   static byte level2;
   private static byte loadState = 0;
   static Point2D position;
   private static Random random = null;
   private static RecordStore recordStore = null;
   private static boolean[] flags;
   private static int frameTick;
   private static int[] keyQueue;
   private static int keyCount;
   private static int coins;
   private static int lives;
   private static int level;
   private static byte[] widths = new byte[]{6, 5, 6, 5, 5, 4, 6, 5, 4, 5, 6, 4, 6, 5, 5, 7, 5, 7, 5, 6, 6, 5, 6, 6, 6, 6, 6, 5, 5, 4, 4, 4, 4, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 5, 5, 5, 5, 5, 6};
   private static byte[] heights = new byte[]{9, 8, 9, 9, 9, 8, 9, 10, 7, 8, 9, 8, 12, 10, 10, 9, 8, 9, 9, 7, 9, 9, 9, 13, 10, 9, 7, 7, 7, 5, 5, 5, 5, 7, 8, 7, 8, 7, 7, 8, 7, 7, 8, 5, 7, 7, 7, 5, 8};
   private static byte[] advances = new byte[]{6, 6, 6, 6, 6, 6, 6, 6, 3, 6, 6, 6, 9, 6, 6, 6, 6, 6, 6, 5, 6, 6, 9, 6, 6, 5, 3, 9, 9, 9, 9, 10, 9, 10, 9, 10, 6, 5, 3, 7, 7, 3, 3, 8, 6};
   private static byte[] charHeights = new byte[]{14, 13, 14, 13, 14, 13, 14, 13, 4, 9, 14, 13, 21, 13, 14, 13, 14, 14, 13, 13, 14, 13, 21, 12, 13, 13, 4, 12, 11, 12, 12, 13, 12, 14, 13, 14, 10, 11, 4, 7};
   private static byte[][] frameData = new byte[][]{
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
   private static byte menuState = 0;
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
   static byte[][] mapIndex;
   static byte[][][][] layers;
   static short[][][][] layerData;
   private static boolean loaded = false;
   private static byte maxTurns;
   private static byte halfTurns;
   private static byte awayTeam;
   private static byte matchIndex;
   private static byte animPhase = -1;
   private static boolean flagB = false;
   static byte humanSide = 0;
   private static byte[] buffer;
   private static String clockText = null;
   private static byte clockWidth;
   private static byte cursorY2;
   private static byte awayTeam2;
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
   static boolean ballMoving;
   static short cameraLimit;
   static Point2D cursor;
   static Point2D aim;
   static byte cursorX;
   static byte cursorY = 0;
   private static byte fadeStep;
   private static byte[][] cellMarks;
   private static byte pick1;
   private static byte group;
   /**
    * -1 means no further records are read for pick1, group, rows, grid or bracket.
    */
   private static byte depth = -1;
   private static byte[] cachedRows;
   private static byte[][] cachedGrid;
   private static byte cachedIndex;
   private static byte[][] bracket;
   private static boolean bracketReady;
   static String message;
   static byte difficulty;
   static byte iconIndex;
   private static short[] animCounters;
   private static short[] animState;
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
   private static byte eventType = 0;
   private static short barFill = 0;
   private static short barStep = -1;
   private static short barMax = -1;
   private static String statusText = "";
   private static byte bonusA;
   private static byte bonusB;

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
      position.setPosition(x, y);
      if (x < world.minX) {
         position.posX = world.minX;
      }

      if (y < world.minY) {
         position.posY = world.minY;
      }

      if (x > world.maxX) {
         position.posX = world.maxX;
      }

      if (y > world.maxY) {
         position.posY = world.maxY;
      }

      // visible half-screen plus a 20 pixel margin on each side
      viewLeft = (short)(position.posX - 120 - 20);
      viewTop = (short)(position.posY - 160 - 20);
      viewRight = (short)(position.posX + 120 + 20);
      viewBottom = (short)(position.posY + 160 + 20);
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
      int cameraX = position.posX;
      int cameraY = position.posY;
      // Only the new result object is written; the argument's fields are left as they were.
      result.posX -= cameraX;
      result.posY -= cameraY;
      result.posX += 120;
      result.posY += 160;
      return result;
   }

   static Point2D toScreen(int x, int y) {
      Point2D result = new Point2D(x, y);
      int cameraX = position.posX;
      int cameraY = position.posY;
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
            coins = 8;
            lives = -6;
            level = -7;
            optionOn = true;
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
               coins = (byte)Integer.parseInt(text = new String(data, 0, length));
               ++recordId;
               length = recordStore.getRecord(recordId, data, 0);
               lives = (byte)Integer.parseInt(text = new String(data, 0, length));
               ++recordId;
               length = recordStore.getRecord(recordId, data, 0);
               level = (byte)Integer.parseInt(text = new String(data, 0, length));
               ++recordId;
               length = recordStore.getRecord(recordId, data, 0);
               optionOn = Integer.parseInt(text = new String(data, 0, length)) != 0;
               ++recordId;
               length = recordStore.getRecord(recordId, data, 0);
               depth = (byte)Integer.parseInt(text = new String(data, 0, length));
               // With depth at -1 the records from pick1 through the grid or bracket are not read,
               // and savedA follows at record 7.
               if (depth != -1) {
                  ++recordId;
                  length = recordStore.getRecord(recordId, data, 0);
                  pick1 = (byte)Integer.parseInt(text = new String(data, 0, length));
                  ++recordId;
                  length = recordStore.getRecord(recordId, data, 0);
                  group = (byte)Integer.parseInt(text = new String(data, 0, length));
                  cachedRows = new byte[4];

                  int row;
                  for(row = 0; row < 4; ++row) {
                     ++recordId;
                     length = recordStore.getRecord(recordId, data, 0);
                     text = new String(data, 0, length);
                     cachedRows[row] = (byte)Integer.parseInt(text);
                  }

                  // A depth below 3 reads a 4x7 grid from records 13 to 40; otherwise the index
                  // and bracket are read from records 13 to 28.
                  if (depth < 3) {
                     cachedGrid = new byte[4][7];

                     for(row = 0; row < 4; ++row) {
                        for(int col = 0; col < 7; ++col) {
                           ++recordId;
                           length = recordStore.getRecord(recordId, data, 0);
                           text = new String(data, 0, length);
                           cachedGrid[row][col] = (byte)Integer.parseInt(text);
                        }
                     }
                  } else {
                     ++recordId;
                     // recordId is 13 at this point, so the literal id stays in step with the
                     // sequence.
                     length = recordStore.getRecord(13, data, 0);
                     cachedIndex = (byte)Integer.parseInt(text = new String(data, 0, length));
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
               // on depth.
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

}
