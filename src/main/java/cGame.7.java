import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Main game canvas: match play, team selection and tournament tables.
 */
public class cGame extends Canvas implements Runnable, PlayerListener {
    
    private static Copaamerica midlet;
    private static cGame cg;

    private static byte state;
    
    static byte level2;
    
    static Point2D position;
    
    private static int lastKey;
    
    static Image[] images;
    private static final int SCREENWDITH = 240;
    private static final int SCREENHEIGHT = 320;
    static int frame = 0;
    static boolean needsRedraw = true;
    
    private static byte menuState = 0;
    private static byte selected = 0;
    
    static short screenWidth = -1;
    static short screenHeight = -1;
    
    static short offsetX;
    static short offsetY;
    
    static short animSpeed;
    
    static byte humanSide = 0;
    
    private static byte cursorY2;
    
    private static byte awayTeam2;
    
    private static byte homeShotType = 5;
    private static byte awayShotType = 4;
    static int elapsedA = 0;
    static int elapsedB = 0;
    
    static cWorld world = null;
    
    static cObject player;
    static cObject currentPlayer;
    static cObject goal;
    static cObject[] objects;
    private static cObject[] activeObjects;
    private static cObject[] awayPlayers;
    private static cObject leftGoalie;
    private static cObject rightGoalie;
    static byte activeCount;
    static short[][] kickTable;
    
    static boolean ballMoving;
    
    static short cameraLimit;
    
    static Point2D cursor;
    static Point2D aim;
    
    /**
     * Threshold on player.turnTimer that decides whether the player is drawn above the other
     * units.
     */
    private static final int WAIT_TIME = 15;
    
    static byte cursorX;
    
    private static byte fadeStep;
    
    /**
     * Twenty rows of two marks, top team then bottom team: -1 unused, 0 red, 1 green.
     */
    private static byte[][] cellMarks;
    private static byte depth = -1;
    private static byte[][] cachedGrid;
    
    private static byte cachedIndex;
    private static byte[][] bracket;
    
    static byte iconIndex;

    private static short[] animState;

    private static String statusText = "";

    private static void drawSprites(Graphics g) {
        if (activeCount > 1) {
            // Rows are reordered before drawing, so later kickTable rows paint over earlier ones.
            sortUnitsByY(0, activeCount);
        }
        for (int i = 0; i < activeCount; ++i) {
            // Column 2 picks the list (0 is activeObjects, anything else awayPlayers); column 0 is
            // the index within it.
            if (kickTable[i][2] == 0) {
                activeObjects[kickTable[i][0]].draw(g);
            } else {
                awayPlayers[kickTable[i][0]].draw(g);
            }
        }
        // A goalie is drawn and ticked only once the world has scrolled past -223800 or 223800
        // toward its side, or while it is in action 4; the same test gates it everywhere in this
        // class.
        if (world.scrollX < -223800 || leftGoalie.action == 4) {
            leftGoalie.draw(g);
        }
        if (world.scrollX > 223800 || rightGoalie.action == 4) {
            rightGoalie.draw(g);
        }
        if (world.hasLeftMarker) {
            Point2D p = toScreen(world.leftMarker);
            drawSprite(g, 17, p.posX, p.posY, 0);
        }
        if (world.hasRightMarker) {
            Point2D p = toScreen(world.rightMarker);
            drawSprite(g, 16, p.posX, p.posY, 0);
        }
    }

    // Standings columns: 0 played, 1 won, 2 drawn, 3 lost, 4 goals for, 5 goals against, 6 points.
    private static void recordMatch(int p1, int p2, int t1, int t2) {
        // p1 and p2 are the goals of t1 and t2; e.g. 2-1 adds a game to both, 2 for and 1 against
        // to t1, the reverse to t2, plus 3 points and a win to t1 and a loss to t2.
        cachedGrid[t1][0]++;
        cachedGrid[t2][0]++;
        cachedGrid[t1][4] += p1;
        cachedGrid[t2][4] += p2;
        cachedGrid[t1][5] += p2;
        cachedGrid[t2][5] += p1;
        if (p1 > p2) {
            cachedGrid[t1][6] += 3;
            cachedGrid[t1][1]++;
            cachedGrid[t2][3]++;
        } else if (p1 < p2) {
            cachedGrid[t2][6] += 3;
            cachedGrid[t1][3]++;
            cachedGrid[t2][1]++;
        } else if (p1 == p2) {
            cachedGrid[t1][6]++;
            cachedGrid[t2][6]++;
            cachedGrid[t1][2]++;
            cachedGrid[t2][2]++;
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
            dg = cachedGrid[0][6];
            g1 = cachedGrid[0][4];
            g2 = cachedGrid[0][5];
        } else {
            via = 1;
            dg = cachedGrid[1][6];
            g1 = cachedGrid[1][4];
            g2 = cachedGrid[1][5];
        }
        // Only rows 0 to 3 are read, so a group holds exactly four teams.
        for (byte i = (byte) (via + 1); i < 4; ++i) {
            if (i == unmark) continue;
            if (dg < cachedGrid[i][6]) {
                via = i;
                dg = cachedGrid[via][6];
                g1 = cachedGrid[via][4];
                g2 = cachedGrid[via][5];
                continue;
            }
            if (dg == cachedGrid[i][6]) {
                // Ties on points fall to goal difference, and on equal difference the earlier team
                // keeps the lead; e.g. a team on 6 points at 5-3 (+2) is passed by one on 6 points
                // at 6-3 (+3), but not by one at 4-2.
                if (g1 - g2 >= cachedGrid[i][4] - cachedGrid[i][5]) continue;
                via = i;
                dg = cachedGrid[via][6];
                g1 = cachedGrid[via][4];
                g2 = cachedGrid[via][5];
            }
        }
        return via;
    }

    // Moves the tracked team one round up the bracket on a win, otherwise drops it out.
    private static void advanceBracket(int p1, int p2) {
        // depth must be at least 4, so that depth - 4 names a row.
        if (p1 > p2) {
            // A win copies the tracked team from the previous round's row into the parent slot;
            // index 5 moves to slot 2.
            bracket[depth - 3][cachedIndex / 2] = bracket[depth - 3 - 1][cachedIndex];
            cachedIndex /= 2;
            return;
        }
        // A draw counts as a loss; the sibling slot (index + 1 when even, index - 1 when odd)
        // takes the parent slot, and -1 marks the tracked team as out.
        if (cachedIndex % 2 == 0) {
            bracket[depth - 3][cachedIndex / 2] = bracket[depth - 3 - 1][cachedIndex + 1];
        } else {
            bracket[depth - 3][cachedIndex / 2] = bracket[depth - 3 - 1][cachedIndex - 1];
        }
        cachedIndex = -1;
    }

    /**
     * menuState 1 sets up a kick, 2 aims it, any other value plays it out; returns 1 once the
     * player's tick reports status 0 there, else 0.
     */
    private static int runMatchFrame(Graphics g, boolean repaint) {
        switch (menuState) {
            case 1: {
                needsRedraw = true;
                if (goal != null && goal.linked != null) {
                    goal.linked = null;
                    goal.direction = -1;
                    
                    // Reduces the action modulo 8 when the carried ball is released.
                    goal.setAction((byte) (goal.action % 8));

                    goal.blocked = false;
                    goal = null;
                    player.setAction((byte) 0);
                    player.waitTimer = 20;
                    player.pathTimer = null;
                    // -10000 matches no key code, so the stored key counts as consumed.
                    lastKey = -10000;
                }
                setCamera(aim.posX, aim.posY);
                
                // && binds before ||, so the kick setup is left when the ball's path is in view,
                // or when the last key is none of the confirm keys 8, -6 and 53.
                if (player.pathTimer != null && isInView(player.position)
                        || lastKey != 8 && lastKey != -6 && lastKey != 53) {
                    resetMatchState();
                    menuState = 0;
                    player.tick(-1);
                    player.waitTimer = 20;
                    for (int i = 0; i < 10; ++i) {
                        activeObjects[i].delay = 500;
                        activeObjects[i].tick(-1);
                        awayPlayers[i].delay = 500;
                        awayPlayers[i].tick(-1);
                    }
                    break;
                }
                
                if (cGame.level2 == 17) {
                    playMusic(3);
                }
                
                lastKey = -10000;
                menuState = 1;
                cObject c = null;
                
                // cursorX must be 0 or 1 here: c is read after the switch, and no other value
                // assigns it.
                switch (cursorX) {
                    case 0: {
                        // Mirrors the right-side setup: offsets (-14, +7) here against (+14, -7)
                        // there, and the aim ends 40 past the far goalie with -20 in Y instead of
                        // 40 before it with +20.
                        aim.setPosition(world.leftKickoff.posX - 14, world.leftKickoff.posY + 7);
                        
                        player.position.copyFrom(aim);
                        player.spawnAt(player.position, new Point2D());
                        player.setAction((byte) 0);
                        player.waitTimer = 0;
                        resetUnitPositions((byte) -1, (byte) -1, false);
                        
                        c = findNearestUnit((byte) -1, (byte) 0, aim, 1000);
                        c.position.copyFrom(aim);
                        c.setup(c.slot, (byte) 0, (byte) 1, "", null, homeShotType);
                        c.waypoint = player.position;
                        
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
                        aim.setPosition(world.rightKickoff.posX + 14, world.rightKickoff.posY - 7);
                        
                        player.position.copyFrom(aim);
                        player.spawnAt(player.position, new Point2D());
                        player.setAction((byte) 0);
                        player.waitTimer = 0;
                        resetUnitPositions((byte) -1, (byte) -1, false);
                        
                        c = findNearestUnit((byte) -1, (byte) 1, aim, 1000);
                        c.position.copyFrom(aim);
                        c.setup(c.slot, (byte) 1, (byte) 1, "", null, awayShotType);
                        c.waypoint = player.position;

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
                // State 2 drops back to 1 every frame unless the player has a ball path.
                menuState = 1;
                player.tick(-1);
                
                if (cursorX == humanSide) {
                    // fadeStep >> 1 << 1 clears the low bit to keep a 2:1 slope; fadeStep 5 moves
                    // the cursor 14 in X and 7 in Y each frame.
                    cursor.posX += 10 + (fadeStep >> 1 << 1);
                    cursor.posY += 5 + (fadeStep >> 1);
                    
                    if (world.scrollX < -223800 || leftGoalie.action == 4) {
                        leftGoalie.tick(lastKey);
                        
                        // Once 40 past the goalie the cursor jumps back to 40 before it, so it
                        // sweeps the goal again and again.
                        if (cursor.posX > leftGoalie.waypoint.posX + 40) {
                            cursor.setPosition(leftGoalie.waypoint.posX - 40, leftGoalie.waypoint.posY - 20);
                        }
                        setCamera(leftGoalie.waypoint.posX + 10, leftGoalie.waypoint.posY);
                    }
                    if (world.scrollX > 223800 || rightGoalie.action == 4) {
                        rightGoalie.tick(lastKey);
                        
                        if (cursor.posX > rightGoalie.waypoint.posX + 40) {
                            cursor.setPosition(rightGoalie.waypoint.posX - 40, rightGoalie.waypoint.posY - 20);
                        }
                        setCamera(rightGoalie.waypoint.posX - 10, rightGoalie.waypoint.posY);
                    }
                } else {
                    
                    // On the other side the cursor sits on the goalie's waypoint instead of
                    // sweeping.
                    if (world.scrollX < -223800 || leftGoalie.action == 4) {
                        cursor.setPosition(leftGoalie.waypoint.posX,
                                leftGoalie.waypoint.posY);
                        
                        setCamera(leftGoalie.waypoint.posX + 10, leftGoalie.waypoint.posY);
                    }
                    if (world.scrollX > 223800 || rightGoalie.action == 4) {
                        cursor.setPosition(rightGoalie.waypoint.posX,
                                rightGoalie.waypoint.posY);
                        
                        setCamera(rightGoalie.waypoint.posX - 10, rightGoalie.waypoint.posY);
                    }
                }
                
                for (int i = 0; i < 10; ++i) {
                    activeObjects[i].delay = 500;
                    activeObjects[i].tick(lastKey);
                    awayPlayers[i].delay = 500;
                    awayPlayers[i].tick(lastKey);
                }
                if (player.pathTimer != null) {
                    menuState = 2;
                    aim.copyFrom(objects[cursorX].position);
                }
                break;
            }
            default: {
                needsRedraw = true;
                setCamera(aim.posX, aim.posY);
                
                byte status = player.tick(-1);
                
                if (world.scrollX < -223800 || leftGoalie.action == 4) {
                    leftGoalie.tick(lastKey);
                }
                if (world.scrollX > 223800 || rightGoalie.action == 4) {
                    rightGoalie.tick(lastKey);
                }

                for (int i = 0; i < 10; ++i) {
                    activeObjects[i].tick(lastKey);
                    awayPlayers[i].tick(lastKey);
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
            
            switch (menuState) {
                case 0:
                    if (player.pathTimer != null && isInView(player.position)) {
                        renderWorld(g);
                        player.draw(g);
                        drawSprites(g);
                    } else {
                        if (!getText(0, 5, -1).equals(statusText)) {
                            renderWorld(g);
                            player.draw(g);
                            drawSprites(g);
                            
                            if (cGame.level2 == 17) {
                                final int msgWidth = 236;
                                final int msgHeight = 160;
                                int x = offsetX + 2;
                                int y = offsetY + 96;
                                g.setClip(offsetX, offsetY, SCREENWDITH, SCREENHEIGHT);
                                g.setColor(0);
                                g.fillRect(x, y, msgWidth, msgHeight);
                                g.setColor(16777215);
                                g.drawRect(x, y, msgWidth, msgHeight);
                                g.drawLine(x, y + 80, x + msgWidth,
                                        y + 80);
                                // The parity of fadeStep swaps which team's name and flag take the
                                // top half and which the bottom.
                                if (fadeStep % 2 == 0) {
                                    drawGlyphString(g, getText(6, cursorY2, -1),
                                            x - offsetX + 2,
                                            y - offsetY + 80 - 5, 2, -1);
                                    drawGlyphString(g, getText(6, awayTeam2, -1),
                                            x - offsetX + 2,
                                            y - offsetY + msgHeight - 5,
                                            2, -1);
                                    drawSprite(g, 18, x - offsetX + 1, y - offsetY +
                                            22, cursorY2);
                                    drawSprite(g, 18, x - offsetX + 1, y - offsetY +
                                            80 + 22, awayTeam2);
                                } else {
                                    drawGlyphString(g, getText(6, awayTeam2, -1),
                                            x - offsetX + 2,
                                            y - offsetY + 80 - 5, 2, -1);
                                    drawGlyphString(g, getText(6, cursorY2, -1),
                                            x - offsetX + 2,
                                            y - offsetY + msgHeight - 5,2,  -1);
                                    drawSprite(g, 18, x - offsetX + 1, y - offsetY +
                                            22, awayTeam2);
                                    drawSprite(g, 18, x - offsetX + 1, y - offsetY +
                                            80 + 22, cursorY2);
                                }
                                
                                g.setClip(offsetX, offsetY, SCREENWDITH, SCREENHEIGHT);
                                
                                // Show the page of five result cells holding the last played entry
                                int margin = 0;
                                int k = 0;
                                int q = 0;
                                // The page comes from the first unused cell (-1) among 20; first
                                // free at 7 gives margin 6, page 1, cells 5 to 9. A free first
                                // cell and a full table both show page 0.
                                do {
                                    if (cellMarks[q][0] == -1) {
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
                                    switch (cellMarks[i][0]) {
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
                                    g.setClip(offsetX, offsetY, SCREENWDITH, SCREENHEIGHT);
                                    g.setColor(16777215);
                                    g.drawRect(x, y + 20, 22, 40);
                                    
                                    switch (cellMarks[i][1]) {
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
                                    g.setClip(offsetX, offsetY, SCREENWDITH, SCREENHEIGHT);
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
                                    0x448843, SCREENWDITH, 30, 0, 0, false);
                        }
                    }
                    break;
                case 1:
                    renderWorld(g);
                    
                    if (cursorX == humanSide) {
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
                    
                    player.draw(g);
                    
                    drawSprites(g);
                    
                    if (cursorX == humanSide) {
                        // The clip goes back to the full screen before the cursor bar is drawn.
                        g.setClip(offsetX, offsetY, SCREENWDITH, SCREENHEIGHT);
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
                    player.draw(g);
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
        byte status = player.tick(-1);
        
        switch (status) {
            case 0:
                cursor.copyFrom(player.position);
                break;
            case 1:
            case 3:
            case 4:
                // Status 1, 3 or 4 ends the play only when the ball has no path or its position is
                // out of view.
                if (player.pathTimer == null
                        || (player.pathTimer != null && !isInView(player.position))) {
                    res = 1;
                }
                break;
            case 6:
                // Status 6 and 7 end the play with 2 unless the player is in action 2.
                if (player.action != 2) {
                    res = 2;
                    playMusic(5);
                }
                break;
            case 7:
                if (player.action != 2) {
                    res = 2;
                    playMusic(5);
                }
                break;
            default:
                break;
        }
        
        if (player.action == 0) {
            setCamera(cursor.posX, cursor.posY);
        } else {
            // Any non-zero player action needs goal to be set, since the camera follows it.
            setCamera(goal.position.posX, goal.position.posY);
        }

        if (world.scrollX < -223800 || leftGoalie.action == 4) {
            leftGoalie.tick(lastKey);
            
            // This runs after the status switch, so an idle goalie past 500 frame-timer ticks
            // while the player is in action 2 can turn a 2 into 1.
            if (player.action == 2 && leftGoalie.action == 0 && leftGoalie.frameTimer > 500) {
                res = 1;
            }
        }

        if (world.scrollX > 223800 || rightGoalie.action == 4) {
            rightGoalie.tick(lastKey);
            
            if (player.action == 2 && rightGoalie.action == 0 && rightGoalie.frameTimer > 500) {
                res = 1;
            }
        }

        ballMoving = false;
        for (int i = 0; i < 10; ++i) {
            activeObjects[i].tick(lastKey);
            awayPlayers[i].tick(lastKey);
        }
        
        renderWorld(g);
        
        // Above WAIT_TIME the player is drawn over the other units, otherwise beneath them.
        if (player.turnTimer > WAIT_TIME) {
            drawSprites(g);
            player.draw(g);
        } else {
            player.draw(g);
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
        if (menuState == 1) {
            // Preselects the team after the last chosen one, wrapping past the end of teamTable to
            // 0; with none chosen it starts at 0.
            if (cursorY2 == -1) {
                selected = 0;
            } else {
                selected = (byte) (cursorY2 + 1);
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
                    cursorY2 = -1;
                    awayTeam2 = -1;
                    restorePreviousScreen();
                    return -1;
                case -6:
                case 8:
                case 53:
                    playMusic(2);
                    menuState = 0;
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
                if (cursorY2 == -1) {
                    drawMenuItem(g, getText(2, 0, 0), 2, 1, 8, 0, 0x448843, SCREENWDITH, 30, 0, 0, true);
                } else {
                    drawMenuItem(g, getText(2, 0, 1), 2, 1, 8, 0, 0x448843, SCREENWDITH, 30, 0, 0, true);
                }
                int x = SCREENWDITH / 2 - (images[20].getWidth() >> 1);
                int y = SCREENHEIGHT / 2 - (images[20].getHeight() >> 1);
                drawSprite(g, 20, x, y, 0);
                drawGlyphString(g, getText(6, selected, -1), SCREENWDITH / 2, y + 10, 0, 1);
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
            // animState 4 to 7 hold two sprite positions; animState[0] equal to 0 picks frames 3
            // and 2, anything else 1 and 0.
            drawSprite(g, 3, animState[4], animState[5],
                    animState[0] == 0 ? 3 : 1);
            drawSprite(g, 3, animState[6], animState[7],
                    animState[0] == 0 ? 2 : 0);
        }

        return -1;
    }
}
