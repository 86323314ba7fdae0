import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * All game state is static, so there is only one match state, shared by the whole class.
 */
public class cGame extends Canvas implements Runnable,PlayerListener
{

        private static  Copaamerica midlet;

        private static  cGame instance;

        private static byte bState;

        private static byte mode;

        static byte state;

        static Point2D position;

        static Image[] images;


        static int frame=0;

        static boolean needsRedraw=true;


        private static byte menuState=0;

        private static byte selected=0;

        static short screenWidth=-1,
        screenHeight=-1;



        static short offsetX,
        offsetY;

        static short animSpeed;

        private static short elapsed;


        static byte[][] mapIndex;

        static byte [][][][]layers;

        static short[][][][] layerData;

        private static boolean loaded=false;

        private static byte awayTeam;

        private static byte matchIndex;

        private static byte animPhase=-1;

        private static boolean flagB=false;

        static byte humanSide=0;

        private static byte[] buffer;

        private static byte cursorY2;

        private static byte awayTeam2;

        private static byte homeShotType=5;
        private static byte awayShotType=4;

        private static byte lastSpriteA;

        private static byte lastSpriteB;

        static int elapsedA=0,elapsedB=0;

        static cWorld world=null;

        static cObject player;

        static byte heroState;

        static cObject currentPlayer;

        static cObject goal;

        static cObject[] objects;

        private static cObject[] activeObjects,
        awayPlayers,
        goalkeepers;


        private static cObject leftGoalie,rightGoalie;

        static byte activeCount;

        static short[][] kickTable;

        static short[][] boundaries;

        static boolean ballMoving;


        static short cameraLimit;

        static Point2D cursor,aim;

        static byte cursorX;

        static byte cursorY=0;

        private static byte fadeStep;

        private static byte[][] cellMarks;

        private static byte depth=-1;

        private static byte[] cachedRows;

        private static byte[][] cachedGrid;

        private static byte cachedIndex;

        private static byte[][] bracket;


        static  String message;


        static byte difficulty;


        static byte iconId;

        private static byte bonusA,bonusB;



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
                            +" "+awayTeam+" : "+matchIndex;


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
                        // same effect. mapIndex, layerData and layers must already be allocated
                        // large enough.
                        mapIndex[groupIndex][i]=(byte)is.read();
                }

                for (int i=0;i<layerCount;i++)
                {
                        for (int j=0;j<mapIndex[groupIndex][i];j++)
                        {
                                layerData[groupIndex][i][j][0]=(short)readInt(is);
                                layerData[groupIndex][i][j][1]=(short)readInt(is);
                                layers[groupIndex][i][j][0]=(byte)is.read();
                                layers[groupIndex][i][j][1]=(byte)is.read();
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

                state=newState;

                menuState=0;
                selected=0;
                elapsed=0;

                initLayout(true);


        }


        // frees the match resources; returns true when something was released
        private static boolean resetGame(boolean releaseAll)
        {
                boolean borF=false;


                unloadImage(23);
                unloadImage(19);
                if (animPhase<2)
                {

                        // animPhase below 2 means a bonus image was loaded at 40 plus the mapped
                        // index, and possibly a second one at 50+bonusB. Otherwise only image 40
                        // is released.
                        unloadImage(40+Define.indexBytes[bonusA]);

                        if (bonusB>0)
                        {
                                unloadImage(50+bonusB);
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


                mapIndex=null;
                layers=null;
                layerData=null;
                loaded=false;

                animPhase=-1;
                flagB=false;
                humanSide=0;

                buffer=null;
                cursorY2=-1;
                awayTeam2=-1;



                // These restore the same starting values the fields are declared with, so the next
                // match starts as the first one did.
                homeShotType=5;
                awayShotType=4;


                lastSpriteA=-1;
                lastSpriteB=-1;

                elapsedA=0;
                elapsedB=0;

                // releaseAll also drops the bracket and cached grid state, which are otherwise
                // kept between matches.
                if (releaseAll)
                {
                        depth=-1;
                        if (cachedRows!=null)
                        {
                                cachedRows=null;
                        }
                        if (cachedGrid!=null)
                        {
                                cachedGrid=null;
                        }

                        cachedIndex=-1;
                        if (bracket!=null)
                        {
                                bracket=null;
                        }

                }

                if (cellMarks!=null)
                {
                        // cellMarks must have at least 20 rows. They are set to -1 before the
                        // array is dropped.
                        for (int idx=0;idx<20;idx++)
                        {

                                cellMarks[idx][0]=-1;
                                cellMarks[idx][1]=-1;
                        }

                        cellMarks=null;
                }

                fadeStep=0;

                // borF becomes true only when a world or player object existed. System.gc is
                // called only then, and the same value is returned.
                if (world!=null)
                {
                        borF=true;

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

                if (player!=null)
                {
                        borF=true;

                        player.position=null;
                        player.target=null;
                        player.frameOffset=null;
                        player.frameOffsetAlt=null;
                        player.posX=null;
                        player.posY=null;
                        player.stepX=null;
                        player.stepY=null;
                        player.waypoint=null;
                        player.linked=null;
                        player.altStepX=null;
                        player.altStepY=null;
                        player.slope=null;
                        player.baseY=null;
                        player.pathTimer=null;


                        try
                        {
                                player=null;
                        } catch (Exception ex)
                        {

                        }


                }


                if (objects!=null)
                {


                        currentPlayer=null;


                        goal=null;


                        for (int idx=0;idx<objects.length;idx++)
                        {
                                objects[idx]=null;
                        }


                        try
                        {
                                objects=null;
                        } catch (Exception ex)
                        {

                        }



                }

                if (activeObjects!=null)
                {


                        for (int idx=0;idx<activeObjects.length;idx++)
                        {
                                activeObjects[idx]=null;
                        }


                        try
                        {
                                activeObjects=null;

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


                kickTable=null;

                boundaries=null;



                cursor=null;
                aim=null;

                cellMarks=null;

                if (borF)
                {
                        System.gc();
                }

                return borF;
        }


        static cObject findNearestUnit(byte skipIndex,byte team, Point2D point,int initialMax)
        {

                // Only units strictly nearer than initialMax are returned, and ties keep the lower
                // index. The result is null when none qualify or when team is not 0 or 1. A
                // skipIndex outside 0..9 skips nothing. Both team arrays need 10 filled entries.
                int maxMetric=initialMax;
                cObject borRef=null;
                switch (team)
                {
                case 0:

                        for (int idx=0;idx<10;idx++)
                        {
                                if (idx!=skipIndex)
                                {
                                        int borI= activeObjects[idx].position.distanceTo(point.posX,point.posY);

                                        if (borI<maxMetric)
                                        {
                                                maxMetric=borI;
                                                borRef=activeObjects[idx];
                                        }


                                }

                        }
                        break;


                case 1:

                        for (int idx=0;idx<10;idx++)
                        {
                                if (idx!=skipIndex)
                                {
                                        int borI= awayPlayers[idx].position.distanceTo(point.posX,point.posY);

                                        if (borI<maxMetric)
                                        {
                                                maxMetric=borI;
                                                borRef=awayPlayers[idx];
                                        }

                                }
                        }


                        break;
                default:
                        break;
                }

                return borRef;
        }

        private static void swapSides()

        {


                // Every per-team value is exchanged in pairs, so swapping twice restores the
                // original. buffer needs at least two entries.
                byte tmp=cursorY2;

                cursorY2=awayTeam2;
                awayTeam2=tmp;


                tmp=homeShotType;


                homeShotType=awayShotType;

                awayShotType=tmp;


                tmp=lastSpriteA;


                lastSpriteA=lastSpriteB;

                lastSpriteB=tmp;

                tmp=buffer[0];

                buffer[0]=buffer[1];

                buffer[1]=tmp;

                // humanSide toggles between 0 and 1.
                humanSide=(byte)((humanSide+1)%2);

        }

        // team texts hold "name;value%" entries, one per field player
        private static void initUnitTexts(byte layout)
        {
                String homeText=new String(Texts.teamTable[cursorY2][5]);
                String awayText=new String(Texts.teamTable[awayTeam2][5]);

                String entry;

                // Each pass removes one "name;value%" entry from the front of each team text.
                // There must be at least 10 such entries, or indexOf returns -1 and substring
                // throws.
                for (int borI=0;borI<10;borI++)
                {

                        entry=new String(homeText.substring(0,homeText.indexOf("%")));

                        homeText=homeText.substring(homeText.indexOf("%")+1,homeText.length());


                        // Layout 0 starts the teams at formations 2 and 3, any other layout at
                        // formations 10 and 9. The waypoint always uses the team's shot-type
                        // formation.
                        if (layout==0)
                        {

                                activeObjects[borI].position.copyFrom(world.formationPoint(0,2,borI));
                        } else
                        {
                                activeObjects[borI].position.copyFrom(world.formationPoint(0,10,borI));
                        }

                        activeObjects[borI].setup((byte)borI,(byte)0,(byte)1,entry.substring(0,entry.indexOf(";")),
                                              new FloatInt(entry.substring(entry.indexOf(";")+1,entry.length())),homeShotType);

                        activeObjects[borI].spriteId=lastSpriteA;
                        activeObjects[borI].waypoint=world.formationPoint(0,homeShotType,borI);


                        entry=new String(awayText.substring(0,awayText.indexOf("%")));

                        awayText=awayText.substring(awayText.indexOf("%")+1,awayText.length());


                        if (layout==0)
                        {

                                awayPlayers[borI].position.copyFrom(world.formationPoint(1,3,borI));
                        } else
                        {
                                awayPlayers[borI].position.copyFrom(world.formationPoint(1,9,borI));
                        }

                        awayPlayers[borI].setup((byte)borI,(byte)1,(byte)1,entry.substring(0,entry.indexOf(";")), new
                                                FloatInt(entry.substring(entry.indexOf(";")+1,entry.length())),awayShotType);


                        awayPlayers[borI].spriteId=lastSpriteB;

                        awayPlayers[borI].waypoint=world.formationPoint(1,awayShotType,borI);

                }


                // The goalkeeper entry in column 6 is a single "name;value" with no trailing %.
                entry=new String(Texts.teamTable[cursorY2][6]);

                goalkeepers[0].setupGoalkeeper((byte)-1,(byte)0,(byte)1,entry.substring(0,entry.indexOf(";")),new
                             FloatInt(entry.substring(entry.indexOf(";")+1,entry.length())));


                entry=new String(Texts.teamTable[awayTeam2][6]);

                goalkeepers[1].setupGoalkeeper((byte)-1,(byte)1,(byte)1,entry.substring(0,entry.indexOf(";")),new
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
                        elapsedA=0;
                        elapsedB=0;

                }

                for (byte idx=0;idx<10;idx++)
                {
                        if ( !(skipType==0 && idx==otm))
                        {
                                activeObjects[idx].position.copyFrom(world.formationPoint(0,homeShotType,idx));

                                activeObjects[idx].position.posX+=elapsedA;
                                activeObjects[idx].position.posY+=elapsedB;

                                activeObjects[idx].setup(idx,(byte)0,(byte)1,"",null,homeShotType);
                                activeObjects[idx].waypoint=world.formationPoint(0,homeShotType,idx);


                        }

                        if (!(skipType==1 && idx==otm))
                        {

                                awayPlayers[idx].position.copyFrom(world.formationPoint(1,awayShotType,idx));

                                awayPlayers[idx].position.posX+=elapsedA;
                                awayPlayers[idx].position.posY+=elapsedB;

                                awayPlayers[idx].setup(idx,(byte)1,(byte)1,"",null,awayShotType);

                                awayPlayers[idx].waypoint=world.formationPoint(1,awayShotType,idx);

                        }

                }




                // cameraLimit and both boundaries values are reset before the ticks, so each
                // reposition starts from the same values.
                cameraLimit=0;
                boundaries[0][0]=10000;
                boundaries[1][0]=10000;


                // All units are ticked twice: first with ballMoving false and cameraLimit 0, then
                // with ballMoving true and cameraLimit raised by animSpeed. The second pass
                // depends on the state the first one left.
                ballMoving=false;

                for (byte idx=0;idx<10;idx++)
                {
                        activeObjects[idx].tick(-1);
                        awayPlayers[idx].tick(-1);



                }


                ballMoving=true;

                cameraLimit+=animSpeed;

                for (byte idx=0;idx<10;idx++)
                {
                        activeObjects[idx].tick(-1);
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
                                        activeObjects[idx].position.copyFrom(world.formationPoint(0,homeShotType,idx));

                                        activeObjects[idx].position.posX+=elapsedA;
                                        activeObjects[idx].position.posY+=elapsedB;

                                        activeObjects[idx].setup(idx,(byte)0,(byte)1,"",null,homeShotType);

                                        activeObjects[idx].waypoint=world.formationPoint(0,homeShotType,idx);


                                }

                                if (!(skipType==1 && idx==skipIndex) && !(skipType2==1 && idx==skipIndex2))
                                {

                                        awayPlayers[idx].position.copyFrom(world.formationPoint(1,awayShotType,idx));

                                        awayPlayers[idx].position.posX+=elapsedA;
                                        awayPlayers[idx].position.posY+=elapsedB;

                                        awayPlayers[idx].setup(idx,(byte)1,(byte)1,"",null,awayShotType);


                                        awayPlayers[idx].waypoint=world.formationPoint(1,awayShotType,idx);


                                }

                        }

                        cameraLimit=0;
                        boundaries[0][0]=10000;
                        boundaries[1][0]=10000;


                        ballMoving=false;

                        for (byte idx=0;idx<10;idx++)
                        {
                                activeObjects[idx].tick(-1);
                                awayPlayers[idx].tick(-1);

                        }


                        ballMoving=true;

                        cameraLimit+=animSpeed;

                        for (byte idx=0;idx<10;idx++)
                        {
                                activeObjects[idx].tick(-1);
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
        Point2D local3 = new Point2D(position.posX, position.posY);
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
    worldObj.sideOffset = worldObj.sideOffsetOf(position);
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
        if (worldObj.isLayerVisible(objRef, position))
        worldObj.drawLayer(objRef, graphics);
    }

    for (objRef = 2; objRef < 6; objRef++) {
	if (worldObj.isPieceVisible(objRef, position))
         worldObj.drawPiece(objRef, graphics);
    }
}
else
{
    for (objRef = 11; objRef < 17; objRef++) {
        if (worldObj.isLayerVisible(objRef, position))
        worldObj.drawLayer(objRef, graphics);
    }

    for (objRef = 6; objRef < 10; objRef++) {
	if (worldObj.isPieceVisible(objRef, position))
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

if (worldObj.isPieceVisible(0, position))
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
    if (position.distanceTo( cWorld.decorations[k][3],  cWorld.decorations[k][4]) < 480)
    {
        point2d.setPosition( cWorld.decorations[k][1],cWorld.decorations[k][2]);
        point2d = toScreen(point2d);
        drawSprite(graphics, cWorld.decorations[k][0], point2d.posX, point2d.posY,0);
    }
    }
    }
         }

        // quicksort of the kickTable rows by their y value (column 1)
        private static void sortUnitsByY(int start,int end)
        {
                int left;int right;
                int row=start;
                int col=end;

                if (row<col)
                {
                        // The first row of the range is the pivot. Only column 1 (y) is compared,
                        // and all three columns move together so that each row stays whole.
                        short x=kickTable[row][0];
                        short y=kickTable[row][1];
                        short z=kickTable[row][2];
                        left=row;
                        right=col;
                        do
                        {
                                // The partition scans are clamped to 0 and activeCount-1 rather
                                // than to start and end, so the scans never leave the filled part
                                // of kickTable, whatever range is passed in.
                                if (++left>=activeCount-1)
                                {
                                        left=activeCount-1;
                                }
                                // Rows with y equal to the pivot stay on the left. When the scans
                                // stop, every row left of right has y <= pivot y.
                                while (kickTable[left][1]<=y && left!=activeCount-1)
                                {
                                        if (++left>=activeCount-1)
                                        {
                                                left=activeCount-1;
                                        }
                                }

                                if (--right<0)
                                {
                                        right=0;
                                }
                                while (kickTable[right][1]>y && right!=0)
                                {
                                        if (--right<0)
                                        {
                                                right=0;
                                        }
                                }
                                if (left<right)
                                {
                                        short tmp0=kickTable[right][0];
                                        short tmp1=kickTable[right][1];
                                        short tmp2=kickTable[right][2];
                                        kickTable[right][0]=kickTable[left][0];
                                        kickTable[right][1]=kickTable[left][1];
                                        kickTable[right][2]=kickTable[left][2];
                                        kickTable[left][0]=tmp0;
                                        kickTable[left][1]=tmp1;
                                        kickTable[left][2]=tmp2;
                                }
                        } while (left<right);

                        // The pivot row is swapped into index right, which splits the range into
                        // two parts that are each sorted recursively.
                        kickTable[row][0]=kickTable[right][0];
                        kickTable[row][1]=kickTable[right][1];
                        kickTable[row][2]=kickTable[right][2];
                        kickTable[right][0]=x;
                        kickTable[right][1]=y;
                        kickTable[right][2]=z;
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


}
