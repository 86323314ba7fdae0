import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;

/**
 * The pitch: tile grid, boundary codes, lines, spots and formation points loaded from /res/w.bin.
 */
class cWorld
{
  //tile size in px, grid size in cells
  int tileWidth, tileHeight;
  /**
   * Grid size in cells; cellTypes and tiles are sized [columns][rows] from these.
   */
  int columns, rows;
  //boundary code and tile-sheet frame + 1 per cell, [col][row]
  byte[][] cellTypes;
  byte[][] tiles;
  //image indices of the tile sheet and the weather (the weather image is not drawn)
  int tileImage;
  int weatherImage;
  //camera-centre clamp
  int minX, minY, maxX, maxY;
  //corners, penalty spots, goal centres, ball start
  int[] spotX, spotY;
  Point2D centerSpot;
  //goal reference points, negative and positive end
  Point2D homeGoal, awayGoal;
  //world top-left of the goal sprites, positive end (17) and negative end (16)
  Point2D leftMarker, rightMarker;
  //lengthOffset of the camera, this frame and the previous one
  int sideOffset, lastSideOffset;
  //a goal-mouth cell (6 positive end, 7 negative end) has been in the render window
  boolean foundType6, foundType7;
  //pitch decorations {image, drawX, drawY, refX, refY}
  static short[][] decorations;

  //only ever set to null by resetGame
  Object tileCache, overlayCache, spriteCache, frameCache, clipCache, markCache, lineCache, shadowCache;
  Object crowdCache, boardCache, netCache, postCache, flagCache, zoneCache, pointCache, pathCache;
  Object rectCache, homeCache, awayCache, kickCache, cornerCache, penaltyCache, goalCache;

  //half length and half width of the pitch in t and s units
  private int halfLength, halfWidth;
  //team-0 formation points [formation][slot][x, y]
  private int[][][] formations;
  //pitch lines {x1, y1, x2, y2}
  private int[][] lines;
  //arcs {x, y, w, h, startAngle, arcAngle}
  private int[][] arcs;

/**
 * Stores the image indices and rebuilds the decorations.
 */
cWorld(int tileImage, int weatherImage)
{
  this.tileImage = tileImage;
  this.weatherImage = weatherImage;
  //each decoration is shown near its own drawing point
  short[][] fl = Define.fieldLayout;
  // The array is static, so each new cWorld replaces the decorations of any earlier one.
  decorations = new short[fl.length][5];
  for(int k = 0; k < fl.length; k++)
  {
    decorations[k][0] = fl[k][0];
    decorations[k][1] = fl[k][1];
    decorations[k][2] = fl[k][2];
    // refX/refY start equal to drawX/drawY, the drawing point itself.
    decorations[k][3] = fl[k][1];
    decorations[k][4] = fl[k][2];
  }
}

/**
 * Reads the world from a w.bin stream.
 */
void load(InputStream in) throws IOException
{
  int i, j;
  // Fields are read strictly in file order, every value as a readShort except the two grids.
  // Moving one read shifts every value after it.
  tileWidth = cGame.readShort(in);
  tileHeight = cGame.readShort(in);
  columns = cGame.readShort(in);
  rows = cGame.readShort(in);

  minX = cGame.readShort(in);
  minY = cGame.readShort(in);
  maxX = cGame.readShort(in);
  maxY = cGame.readShort(in);

  centerSpot = new Point2D(cGame.readShort(in), cGame.readShort(in));
  halfLength = cGame.readShort(in);
  halfWidth = cGame.readShort(in);

  homeGoal = new Point2D(cGame.readShort(in), cGame.readShort(in));
  awayGoal = new Point2D(cGame.readShort(in), cGame.readShort(in));
  leftMarker = new Point2D(cGame.readShort(in), cGame.readShort(in));
  rightMarker = new Point2D(cGame.readShort(in), cGame.readShort(in));

  int count = cGame.readShort(in);
  spotX = new int[count];
  spotY = new int[count];
  for(i = 0; i < count; i++)
  {
    spotX[i] = cGame.readShort(in);
    spotY[i] = cGame.readShort(in);
  }

  //grids are stored row by row
  cellTypes = new byte[columns][rows];
  for(j = 0; j < rows; j++)
    for(i = 0; i < columns; i++)
      cellTypes[i][j] = (byte)in.read();
  tiles = new byte[columns][rows];
  for(j = 0; j < rows; j++)
    for(i = 0; i < columns; i++)
      tiles[i][j] = (byte)in.read();

  count = cGame.readShort(in);
  // Always 10 slots per formation, matching the 10 units per team.
  formations = new int[count][10][2];
  for(i = 0; i < count; i++)
  {
    for(j = 0; j < 10; j++)
    {
      formations[i][j][0] = cGame.readShort(in);
      formations[i][j][1] = cGame.readShort(in);
    }
  }

  count = cGame.readShort(in);
  lines = new int[count][4];
  for(i = 0; i < count; i++)
    for(j = 0; j < 4; j++)
      lines[i][j] = cGame.readShort(in);

  count = cGame.readShort(in);
  arcs = new int[count][6];
  for(i = 0; i < count; i++)
    for(j = 0; j < 6; j++)
      arcs[i][j] = cGame.readShort(in);
}

/**
 * Returns a new point for a unit slot; team 1 is mirrored through the centre spot.
 */
Point2D formationPoint(int team, int formation, int slot)
{
  // An unknown formation gives a copy of the centre spot. slot is not range-checked.
  if((formation < 0) || (formation >= formations.length))
    return new Point2D(centerSpot);
  int x = formations[formation][slot][0];
  int y = formations[formation][slot][1];
  if(team == 1)
    return new Point2D(2 * centerSpot.posX - x, 2 * centerSpot.posY - y);
  return new Point2D(x, y);
}

/**
 * Signed distance along the pitch length; the goal lines are at +-447600, positive at the end team 0 attacks.
 */
int lengthOffset(Point2D p)
{
  // The axis is dx - 2*dy. With halfLength 100, dx 200 and dy -100 give 400*447600/400 = 447600,
  // the goal line. The product overflows int once |dx - 2*dy| exceeds 4797. Division truncates
  // toward zero.
  return ((p.posX - centerSpot.posX) - 2 * (p.posY - centerSpot.posY)) * 447600 / (4 * halfLength);
}

/**
 * Signed distance across the pitch; the touchlines are at +-252160, negative at the upper-left one.
 */
int widthOffset(Point2D p)
{
  // The axis is dx + 2*dy, scaled the same way. It overflows once |dx + 2*dy| exceeds 8516.
  return ((p.posX - centerSpot.posX) + 2 * (p.posY - centerSpot.posY)) * 252160 / (4 * halfWidth);
}

/**
 * True when the camera is past the penalty spot of the half that team attacks: from there the shot
 * passes a keeper on his line low enough to be caught (cObject.refreshNearby).
 */
boolean inShootingRange(int team)
{
  // Strict: exactly +-340000 is out of range. Any team other than 0 takes the negative test.
  if(team == 0)
    return sideOffset > 340000;
  return sideOffset < -340000;
}

/**
 * True when the ball's flight ends in the penalty box that side attacks.
 */
boolean isBallOnSide(int side)
{
  int length = lengthOffset(cGame.ball.target);
  int width = widthOffset(cGame.ball.target);
  // The box spans +-145920 of the +-252160 width and starts at 310400 of 447600. Its edges count
  // as outside.
  if((width <= -145920) || (width >= 145920))
    return false;
  if(side == 0)
    return length > 310400;
  return length < -310400;
}

/**
 * True when the tile-local point p (y up from the bottom edge) lies in the outside half of a
 * boundary cell whose inward normal points at angle.
 */
static boolean belowSlope(int angle, Point2D p)
{
  int w = cGame.world.tileWidth;
  int h = cGame.world.tileHeight;
  // Any other angle gives false. With w 32 and h 16, case 45 at (8,4) gives 128+128 = 256 < 512,
  // which is true. At (24,12) it gives 768, which is false.
  switch(angle)
  {
    case 45:
      return p.posX * h + p.posY * w < w * h;
    case 135:
      return p.posY * w < p.posX * h;
    case 225:
      return p.posX * h + p.posY * w > w * h;
    case 315:
      return p.posY * w > p.posX * h;
  }
  return false;
}

/**
 * True when the bounding box of line n overlaps the 240x320 view around cam.
 */
boolean isLayerVisible(int n, Point2D cam)
{
  int[] l = lines[n];
  // 120 and 160 are half of 240 and 320. Touching edges count as visible.
  return (Math.min(l[0], l[2]) <= cam.posX + 120) && (Math.max(l[0], l[2]) >= cam.posX - 120)
      && (Math.min(l[1], l[3]) <= cam.posY + 160) && (Math.max(l[1], l[3]) >= cam.posY - 160);
}

/**
 * Draws pitch line n in white.
 */
void drawLayer(int n, Graphics g)
{
  int[] l = lines[n];
  Point2D a = cGame.toScreen(l[0], l[1]);
  Point2D b = cGame.toScreen(l[2], l[3]);
  g.setColor(0xFFFFFF);
  // toScreen is relative to the view, so the canvas offset is added to both ends.
  g.drawLine(cGame.offsetX + a.posX, cGame.offsetY + a.posY, cGame.offsetX + b.posX, cGame.offsetY + b.posY);
}

/**
 * True when the bounding box of arc n overlaps the 240x320 view around cam.
 */
boolean isPieceVisible(int n, Point2D cam)
{
  int[] a = arcs[n];
  // x,y are the top-left of the arc box and w,h its extent.
  return (a[0] <= cam.posX + 120) && (a[0] + a[2] >= cam.posX - 120)
      && (a[1] <= cam.posY + 160) && (a[1] + a[3] >= cam.posY - 160);
}

/**
 * Draws pitch arc n in white.
 */
void drawPiece(int n, Graphics g)
{
  int[] a = arcs[n];
  Point2D p = cGame.toScreen(a[0], a[1]);
  g.setColor(0xFFFFFF);
  // Width and height go through unchanged; only the corner is mapped by toScreen.
  g.drawArc(cGame.offsetX + p.posX, cGame.offsetY + p.posY, a[2], a[3], a[4], a[5]);
}
}
