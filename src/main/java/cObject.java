/*
 * Runs every moving object in a ball game: the ball (kind 0), field players (kind 1) and keepers
 * (kind 2), each driven by tick with the current key code and rendered by draw. tick advances the
 * animation through advanceFrame and then runs per-kind behaviour, chosen by phase for players and
 * by action for the ball and keepers. Movement goes into the FloatInt interpolators posX/posY,
 * whose integer values are copied into position after every step. Only setAction may switch
 * animations, because it reloads frame count, frame duration and sprite rectangles from the cGame
 * tables. A player holding the ball keeps it in linked and is recorded as cGame.carrier; every
 * throw hands the ball off through spawnAt, waitTimer 20, computePath and setAction(0), then
 * clears both links.
 */
import javax.microedition.lcdui.Graphics;

class cObject
{
  //slot (index in object array), kind (ball, player, keeper), current action, previous action, behaviour phase
  byte slot, kind;
  /**
   * -1 means no animation has been chosen yet; setup and setupMoving test for it so that they call
   * setAction(1) only on the first initialisation.
   */
  byte action = -1;
  /**
   * For players, phase picks the tick branch: it equals action >> 3 for actions below 48 and the
   * action itself for 48 to 57. prevAction lets action 57 keep the facing of the previous action.
   */
  private byte prevAction, phase;
  /**
   * Integer position used for drawing, distance tests and tile lookup. posX/posY hold the
   * fractional value, and each move writes their toInt() back here.
   */
  Point2D position;
  /**
   * Flight destination of the ball, set by spawnAt. computePath measures the line from position to
   * it, and a bounce overwrites it with the midpoint of the remaining path.
   */
  Point2D target;
  /**
   * Width/height and source coordinates of the current animation frame, reloaded on every frame
   * change and passed to cGame.drawSprite.
   */
  Point2D frameSize, frameSource;
  byte palette;
  /**
   * Ticks since the last setAction. The throw branch fires only when it equals 1, and keeper
   * actions 4 and 5 stop it at 10 so that their "== 1" tests fire once per action.
   */
  private byte actionCount;
  /**
   * 0 means the object follows key input in tick; any other value hands steering to chooseTarget.
   * Throws set it back to 1, and pickUp or chooseTarget set it to 0 on the player that becomes
   * cGame.currentPlayer.
   */
  byte manual;
  FloatInt posX, posY;
  /**
   * Players and keepers move stepX per tick along x, and players also use it for straight up/down
   * moves. For the ball it is the step length along the flight line: 7 from spawnAt, divided by
   * TWO on each bounce.
   */
  FloatInt stepX;
  /**
   * Integer copies of stepX/stepY. moveTowardPoint snaps an axis onto the waypoint once it is
   * closer than one of these plus 2.
   */
  private byte rangeX;
  FloatInt stepY;
  private byte rangeY;
  /**
   * frameCount comes from cGame.frameCounts for the current kind and action; frameIndex runs from
   * 0 to frameCount - 1.
   */
  private byte frameIndex, frameCount;
  /**
   * frameDuration is the total animation time divided by the frame count, e.g. running uses 700 /
   * frameCount, so a 7-frame run shows each frame for 100. frameTimer collects cGame.animSpeed
   * until it reaches that value.
   */
  short frameDuration, frameTimer;
  /**
   * Set to 1 when the animation reaches its last frame. tick reads it to leave one-shot actions
   * such as throwing, dashing or set pieces.
   */
  private byte animDone;
  private String label;
  byte team;
  /**
   * Point the player walks toward: its formation point, the ball's position, or a point near the
   * opposing goal. For keepers it is the home point that moveStep keeps them near and action 5
   * returns them to.
   */
  Point2D waypoint;
  private byte spawnZone;
  /**
   * Last measured distance to the waypoint. moveTowardPoint stores |dx| + |dy|, and throws reset
   * it to 40 so that chooseTarget keeps steering on the next tick.
   */
  short distance;
  /**
   * For players and keepers, the ball they hold; null when empty-handed. The ball itself never
   * sets it.
   */
  cObject linked;
  /**
   * Distance to the ball last measured by updateTargeting or refreshNearby; the pick-up and catch
   * thresholds compare against it.
   */
  private short distToTarget;
  /**
   * For the ball, true once it has passed its peak (set in draw, cleared by computePath). For
   * players, true while the player is its team's chaser, which makes it head straight for its
   * waypoint without the formation shift.
   */
  boolean engaged;
  /**
   * A pass receiver gets 2000 here; updateTargeting subtracts cGame.animSpeed per tick and freezes
   * the player while it stays positive.
   */
  short cooldown;
  /**
   * For the ball, altStepX is elapsed flight time and altStepY the current height. For keepers
   * they are the faster dive steps built in setupMoving.
   */
  FloatInt altStepX, altStepY;
  /**
   * For players, time since the last one-step turn; tick turns again only once it passes 70. For
   * the ball, the height drawn in the previous frame, so a value above 0 means the ball is in the
   * air.
   */
  short turnTimer;
  /**
   * For the ball, the distance to its target measured in computePath, which sets the launch value
   * and the bounce test. For players, the radius within which throwLinkedTo looks for a teammate
   * to pass to.
   */
  private int range;
  /**
   * The flight line is y = slope * x + baseY. When swapAxes is 1, x is instead derived as (y -
   * baseY) / slope.
   */
  FloatInt slope, baseY;
  /**
   * For players, the running or standing action the turn logic in tick is stepping toward; -1
   * means no turn is pending. For the ball, 0 steps forward along the driving axis and 1 steps
   * backward.
   */
  byte direction;
  /**
   * For the ball, 1 means the path is driven along y. For players, updateTargeting sets it to 1
   * while the player is in view, and chooseTarget then turns an arrived player to face the ball.
   */
  private byte swapAxes;
  /**
   * Launch value of the current flight, range / 120. null when the ball is not flying along a
   * path, which is how other code tells a flight apart from a resting or held ball.
   */
  FloatInt pathTimer;
  /**
   * Ticks during which the ball cannot be picked up. Throws and pick-ups set it to 20, each ball
   * tick takes one off, and draw clears it when the ball starts to descend.
   */
  byte waitTimer;
  /**
   * For the ball, true once it has stopped, so advanceFrame holds its last frame. For players, the
   * cGame.world.inShootingRange result for their team: it makes chooseTarget shoot at goal and
   * draw show a filled marker.
   */
  boolean blocked;

/**
 * Creates a new game object from the given parameters.
 */
cObject(byte o_kind, int o_p_x, int o_p_y, byte o_palette)
{
  //set object properties
  kind = o_kind;
  // Only position and the frame rectangles are created here; posX/posY and the steps stay null
  // until spawnAt (ball) or setup/setupMoving (players, keepers) run, and tick needs them.
  position = new Point2D(o_p_x, o_p_y);
  frameSize = new Point2D();
  frameSource = new Point2D();
  palette = o_palette;
  manual = 0;
}

/**
 * Adds cGame.animSpeed to frameTimer and changes frame once frameTimer reaches frameDuration,
 * returning true only on the tick where the frame changed. Past the last frame, cycle false wraps
 * to frame 0 and cycle true holds the last frame; both set animDone to 1. Example: frameDuration
 * 100 and animSpeed 40 give timers 40, 80, 120, so the frame changes on the third tick, and the
 * surplus 20 is dropped because the timer restarts at 0.
 */
private boolean advanceFrame(boolean cycle)
{
  //increment animation timer
  frameTimer += cGame.animSpeed;
  if(kind == 1)
  {
    // Players age turnTimer with the same clock; tick lets a player turn one step only once this
    // passes 70.
    turnTimer += cGame.animSpeed;
  }

  //check if current frame has been shown long enough
  if(frameTimer >= frameDuration)
  {
    // The timer has reached the frame duration, so the frame index moves on by one.
    frameIndex++;

    //currently selected frame is last frame in cycle
    if(frameIndex >= frameCount)
    {

      //restart from the first frame...
      if(!cycle)
      {
        // Looping animations such as running start over from the first frame.
        frameIndex = 0;
      }
      //otherwise, stay on last frame
      else
      {
        frameIndex = (byte)(frameCount - 1);
      }
      animDone = 1;
      // Reaching the end of an animation also restarts the player's turn timer.
      if(kind == 1)
        turnTimer = 0;
    }
    else
    {
      animDone = 0;
    }
    //reset animation timer
    frameTimer = 0;
    //update frame offset
    frameSize.setPosition(cGame.frameSizes[kind][action][frameIndex][0], cGame.frameSizes[kind][action][frameIndex][1]);
    // Indexed by kind, action and frameIndex, so action must be a valid row of cGame.frameSources
    // and cGame.frameSizes.
    frameSource.setPosition(cGame.frameSources[kind][action][frameIndex][0], cGame.frameSources[kind][action][frameIndex][1]);
    return true;
  }
  return false;
}

/**
 * Changes action/animation for the current game object. Initializes animation properties.
 *
 */
final void setAction(byte o_action)
{
  //set previous action
  prevAction = action;
  // Every branch sets frameDuration to a total animation time divided by frameCount, so an
  // animation takes the same time whatever its number of frames; e.g. 2000 spread over 4 frames
  // shows each for 500.
  switch(kind)
  {
    case 0:
    {
      //ball
      action = o_action;
      actionCount = 0;
      frameIndex = 0;
      frameCount = cGame.frameCounts[kind][action];
      switch (action)
      {
        //in flight
        case 0:
          // A flying ball cycles through its frames every 100 units of animation time.
          frameDuration = (short)(100 / frameCount);
          break;
        //held
        case 1:
        case 2:
          // Resets the height left over from the last flight when the ball becomes held.
          altStepY.setInt(0);
          frameDuration = (short)(200 / frameCount);
          break;
      }
      break;
    }
    //players
    case 1:
    {
      action = o_action;
      actionCount = 0;
      frameIndex = 0;
      try
      {
        // cGame.frameCounts has no entry for an undefined action; the catch below swallows that
        // error and leaves frameCount and frameDuration at their previous values.
        frameCount = cGame.frameCounts[kind][action];
        // Actions below 48 come in groups of eight: action >> 3 is the behaviour and action % 8
        // the facing. Example: 21 is group 2 (throwing) facing 5, and 45 is group 5 (dashing)
        // facing 5.
        if(action < 48)
        {
          switch (action >> 3)
          {
            //standing
            case 0:
              // Standing and running keep direction, so a turn started by turnTo continues across
              // the switch between them.
              phase = 0;
              frameDuration = (short)(100 / frameCount);
              break;
            //running
            case 1:
              phase = 1;
              frameDuration = (short)(700 / frameCount);
              break;
            //throwing
            case 2:
              // Clearing direction cancels any pending step-by-step turn, which only the standing
              // and running phases carry out.
              direction = -1;
              phase = 2;
              frameDuration = (short)(1000 / frameCount);
              break;
            //lost the ball
            case 3:
              direction = -1;
              phase = 3;
              frameDuration = (short)(2000 / frameCount);
              break;
            //knocked back
            case 4:
              direction = -1;
              phase = 4;
              frameDuration = (short)(2000 / frameCount);
              break;
            //dashing
            case 5:
              direction = -1;
              phase = 5;
              frameDuration = (short)(1500 / frameCount);
              break;
          }
        }
        else
        {
          direction = -1;
          switch (action)
          {
            //set piece 1
            case 48:
            case 49:
              // Set-piece actions keep their own number as phase, and tick tells the two variants
              // apart by the action value.
              phase = action;
              frameDuration = (short)(4000 / frameCount);
              break;
            //set piece 2
            case 50:
            case 51:
              phase = action;
              frameDuration = (short)(4000 / frameCount);
              break;
            //set piece 3
            case 52:
            case 53:
              phase = action;
              frameDuration = (short)(4000 / frameCount);
              break;
            //set piece 4
            case 54:
            case 55:
              phase = action;
              frameDuration = (short)(4000 / frameCount);
              break;
            //waiting
            case 56:
              phase = action;
              frameDuration = (short)(2000 / frameCount);
              break;
            //waiting, keeps the previous facing unless in game state 16
            case 57:
              phase = action;
              // Outside game state 16, waiting keeps the previous facing as its animation row,
              // while phase stays 57.
              if (cGame.gameState != 16) action = (byte)(prevAction % 8);
              // frameDuration still uses the frameCount read for action 57 even when the animation
              // row has just been switched to a standing facing.
              frameDuration = (short)(1000 / frameCount);
              break;
          }
        }
      }
      catch (Exception err)
      {
        //ignore undefined actions
      }
      break;
    }
    //keepers
    case 2:
    {
      action = o_action;
      actionCount = 0;
      frameIndex = 0;
      try
      {

        // Keeper actions index cGame.frameCounts directly and need no phase; tick switches on
        // action itself.
        frameCount = cGame.frameCounts[kind][action];
        switch (action)
        {
          case 0:
            // Holding the ball and aiming (action 4) both run over 4000, long enough for the hold
            // and the aim phases.
            frameDuration = (short)(4000 / frameCount);
            break;
          case 1:
            frameDuration = (short)(1000 / frameCount);
            break;
          case 2:
            frameDuration = (short)(2000 / frameCount);
            break;
          case 3:
            frameDuration = (short)(2000 / frameCount);
            break;
          case 4:
            frameDuration = (short)(4000 / frameCount);
            break;
          case 5:
            frameDuration = (short)(2000 / frameCount);
            break;
        }
      }
      catch (Exception err)
      {
        //ignore undefined actions
      }
      break;
    }
  }
  //reset animation properties
  frameTimer = 0;
  // Players restart turn timing on every action change, so a turn needs a further 70 units before
  // its next step.
  if(kind == 1)
    turnTimer = 0;
  frameIndex = 0;
  //reset end-of-animation flag
  animDone = 0;
  // Frame 0's rectangles are loaded at once so the object draws correctly before advanceFrame
  // first changes frame.
  frameSize.setPosition(cGame.frameSizes[kind][action][frameIndex][0], cGame.frameSizes[kind][action][frameIndex][1]);
  frameSource.setPosition(cGame.frameSources[kind][action][frameIndex][0], cGame.frameSources[kind][action][frameIndex][1]);
}

/**
 * Processes AI and updates game objects for the current frame.
 */
final byte tick(int key)
{
  // Returns the terrain code under the ball and 0 for players and keepers. The ball branch always
  // returns from its terrain switch, which has a default, so it never falls through into the
  // player case.
  switch (kind)
  {
    case 0://ball
    {
      // waitTimer blocks pick-ups right after a throw; it is counted down only here, once per ball
      // tick.
      if(waitTimer > 0)
        waitTimer--;
      //adjust view
      adjustCameraOffset();
      switch (action)
      {
        case 0://in flight
        {
          // A non-null pathTimer means computePath has started a flight that has not yet ended.
          if(pathTimer != null)
          {
              blocked = false;
              // Each tick moves the ball one stepX along its line and adds the same step to
              // altStepX, so flight time is measured in distance travelled. The height parabola is
              // 0 at t = 0 and again at t = pathTimer / POINT_0105, so a longer range (larger
              // pathTimer) gives a higher, longer arc.
              stepAlongPath(stepX);
              altStepX.add(stepX);
              // The height is pathTimer*t - POINT_0105*t*t with t = altStepX, a parabola that turns
              // negative once the ball passes its landing time.
              altStepY.set(pathTimer);
              altStepY.multiply(altStepX);
              FloatInt val2 = new FloatInt(altStepX);
              val2.multiply(altStepX);
              val2.multiply(FloatInt.POINT_0105);
              altStepY.subtract(val2);
              if(altStepY.mantissa < 0)
              {//height dropped below the ground
                // On landing, a ball that is still more than 60 units from its target re-aims at
                // the midpoint of the remaining line and halves its speed (divides it by TWO). The
                // trial step moves position, so position is restored before computePath.
                if(range > 60)
                {//more than 60 units to destination, bounce
                    // Restarting time and height at zero begins a fresh arc for the bounce.
                    altStepX.set(FloatInt.ZERO);
                    altStepY.set(FloatInt.ZERO);
                    Point2D origin = new Point2D(position);
                    stepAlongPath(new FloatInt(range / 2));
                    target.copyFrom(position);
                    position.copyFrom(origin);
                    stepX.divide(FloatInt.TWO);
                    // Recomputes the line, range and launch value toward the new midpoint target;
                    // a smaller range gives a lower bounce.
                    computePath();
                }
                else
                {//within 60 units, consider destination reached
                  // Ending the flight sends the next ticks into the else branch below, which keeps
                  // the interpolators on the ball's resting position.
                  pathTimer = null;
                  blocked = true;
                }
              }
          }
          else
          {
            blocked = true;
            // A resting ball keeps posX/posY equal to position, so a later spawnAt or placeLinked
            // does not start from stale values.
            posX.setInt(position.posX);
            posY.setInt(position.posY);
          }
          //update frame
          advanceFrame(blocked);
          break;
        }
        case 1://held
        {
          //update frame
          advanceFrame(blocked);
          // The carrier moves a held ball by writing its position through placeLinked, so the
          // interpolators are resynced here for the next flight.
          posX.setInt(position.posX);
          posY.setInt(position.posY);
          break;
        }
        case 2://held (charged)
        {
          //update frame
          advanceFrame(blocked);
          posX.setInt(position.posX);
          posY.setInt(position.posY);
          break;
        }
      }
      //find terrain at current location
      cWorld world = cGame.world;
      int global_x = position.posX;
      int global_y = position.posY;

      // Tile coordinates come from integer division; anything outside the grid is treated as type
      // 1 below.
      Point2D tile = new Point2D(global_x / world.tileWidth, global_y / world.tileHeight);
      byte result = ((tile.posX < 0) || (tile.posY < 0) || (tile.posX >= world.columns) || (tile.posY >= world.rows) ? 1 : world.cellTypes[tile.posX][tile.posY]);
      switch (result)
      {
        //tile is BLOCKED or INVALID? skip tile
        default:
        // Unknown tile types are handled like type 1 and return 1.
        case 1:
          return 1;
        //tile is CLEAR? continue moving
        case 0:
          return 0;
        //slope at 315 degrees
        case 2:
        {
          // Converts to coordinates inside the tile with y flipped so that 0 is the tile's bottom
          // edge. Example: tiles 32x32 and position (70, 40) give tile (2, 1) and local point (6,
          // 32 - 8) = (6, 24) for cWorld.belowSlope.
          tile.setPosition(global_x - tile.posX * world.tileWidth, world.tileHeight - (global_y - tile.posY * world.tileHeight));
          if(cWorld.belowSlope(315, tile))
            return 2;
          return 0;
        }
        //slope at 225 degrees
        case 3:
        case 6:
        {
          tile.setPosition(global_x - tile.posX * world.tileWidth, world.tileHeight - (global_y - tile.posY * world.tileHeight));
          if(cWorld.belowSlope(225, tile))
          {
            // Returns the tile type itself, so the caller can tell type 3 from type 6 even though
            // both use the 225-degree test.
            return result;
          }
          return 0;
        }
        //slope at 45 degrees
        case 4:
        case 7:
        {
          tile.setPosition(global_x - tile.posX * world.tileWidth, world.tileHeight - (global_y - tile.posY * world.tileHeight));
          if(cWorld.belowSlope(45, tile))
            return result;
          return 0;
        }
        //slope at 135 degrees
        case 5:
        {
          tile.setPosition(global_x - tile.posX * world.tileWidth, world.tileHeight - (global_y - tile.posY * world.tileHeight));
          if(cWorld.belowSlope(135, tile))
          {
            return 5;
          }
          return 0;
        }
      }
    }
    case 1://players
    {

      // Player behaviour is chosen by phase rather than action, so every facing of one behaviour
      // shares a branch.
      switch (phase)
      {
        //standing, may turn or start an action
        case 0:
        {
          // updateTargeting returns 1 while a pass receiver's cooldown runs; the rest of the tick
          // is then skipped.
          if(updateTargeting(true) == 1)
            break;
          //update frame
          advanceFrame(true);
          if(linked != null)
          {
            linked.blocked = true;
            // The held ball sits 14 units ahead in the facing (action 0-7 is the facing while
            // standing) and is raised by half its own height; blocked is true so its animation
            // holds.
            placeLinked(linked, action, position.posX, position.posY - (linked.frameSize.posY >> 1), 14);
            // blocked now means the carrier is in shooting range, which chooseTarget and draw both
            // read.
            blocked = cGame.world.inShootingRange(team);
          }
          if((manual == 0))
          {
            //choose direction based on controls
            if((cGame.arcadeControl == false))
            {
              // Keys 49-57 are the digits '1'-'9' and work as a keypad of eight directions. Each
              // turnTo target is a running action, 8 plus a facing, e.g. '6' gives 9 (facing 1)
              // and '4' gives 13 (facing 5).
              switch (key)
              {
                //FIRE
                case 8://Fire
                case 53:// '5'
                {
                  //ball already held? throw, otherwise dash
                  if(linked != null)
                    setAction((byte)(action + 16));
                  else
                    setAction((byte)(action + 40));
                  // From standing, action + 16 is the throwing action and action + 40 the dash in
                  // the same facing, e.g. facing 3 gives 19 or 43.
                  break;
                }
                //TURN
                case 49:// '1'
                {
                  turnTo((byte)12);
                  break;
                }
                case 50:// '2'
                {
                  turnTo((byte)11);
                  break;
                }
                case 51:// '3'
                {
                  turnTo((byte)10);
                  break;
                }
                case 52:// '4'
                {
                  turnTo((byte)13);
                  break;
                }
                case 54:// '6'
                {
                  turnTo((byte)9);
                  break;
                }
                case 55:// '7'
                {
                  turnTo((byte)14);
                  break;
                }
                case 56:// '8'
                {
                  turnTo((byte)15);
                  break;
                }
                case 57:// '9'
                {
                  turnTo((byte)8);
                  break;
                }
              }
            }
            //choose direction automatically
            else
            {
              // In arcade control, and for players not under key control, chooseTarget steers
              // instead of the keys.
              chooseTarget();
            }
          }
          else
          {
              chooseTarget();
          }
          //turn one step toward the final direction
          if((direction != action) && (direction != -1) && (turnTimer > 70) )
          {
              turnTimer = 0;
              byte delta = (byte)(direction - action);
              // Chooses the shorter way round the eight facings. Example: action 1 and direction 6
              // give delta 5, so op is -1 and the player goes 1, 0, then wraps to 7, then 6, three
              // steps instead of five; a delta of exactly 4 turns backward.
              byte op = delta > 0 ? (byte)(delta < 4 ? 1 : -1) :  (byte)(delta < -4 ? 1 : -1);
              byte new_action = (byte)(action + op);
              // Wrapping keeps the result inside the standing range 0-7.
              if(new_action == 8)
                new_action = 0;
              else
                if(new_action == -1)
                  new_action = 7;
              setAction(new_action);
          }
          break;
        }
        //running
        case 1:
        {
          if(updateTargeting(true) == 1)
            break;
          //update frame
          advanceFrame(false);
          //move ball along with player
          if(linked != null)
          {
            linked.blocked = false;
            // While running, action - 8 is the facing used to place the ball.
            placeLinked(linked, (byte)(action - 8), position.posX, position.posY - (linked.frameSize.posY >> 1), 14);
            blocked = cGame.world.inShootingRange(team);
          }
          if(manual == 0)
          {
            //choose direction based on controls
            if (!cGame.arcadeControl)
            {
                // -10000 is the key-release code; in keypad mode releasing stops the run, and
                // turnTo(action - 8) changes to standing in the same facing.
                if (key == -10000)
                {
                   turnTo((byte)(action - 8));
                }
            }
            //choose direction automatically
            else
            {
                chooseTarget();
                // In arcade mode the digit keys fire at once in a fixed facing: throwing (16 +
                // facing) if holding the ball, otherwise dashing (40 + facing), e.g. '4' gives 21
                // or 45.
                switch (key)
                {
                  //TURN
                  case 52:// '4'
                  {
                    if (linked != null)
                      setAction((byte)21);
                    else
                      setAction((byte)45);
                    break;
                  }
                  case 54:// '6'
                  {
                    if (linked != null)
                      setAction((byte)17);
                    else
                      setAction((byte)41);
                    break;
                  }
                  case 56:// '8'
                  {
                    if (linked != null)
                      setAction((byte)23);
                    else
                      setAction((byte)47);
                    break;
                  }
                  case 55:// '7'
                  {
                    if (linked != null)
                      setAction((byte)22);
                    else
                      setAction((byte)46);
                    break;
                  }
                  case 49:// '1'
                  {
                    if (linked != null)
                      setAction((byte)20);
                    else
                      setAction((byte)44);
                    break;
                  }
                  case 51:// '3'
                  {
                    if (linked != null)
                      setAction((byte)18);
                    else
                      setAction((byte)42);
                    break;
                  }
                  case 57:// '9'
                  {
                    if (linked != null)
                      setAction((byte)16);
                    else
                      setAction((byte)40);
                    break;
                  }
                  case 50:// '2'
                  {
                    if (linked != null)
                      setAction((byte)19);
                    else
                      setAction((byte)43);
                    break;
                  }
                  //FIRE
                  case 8://Fire
                  case 53:// '5'
                  {
                    //holding the ball: build up charge
                    if (linked != null)
                    {
                      // Charge grows only on ticks where frameTimer is 0, i.e. right after a frame
                      // change, by 4 up to 32, so a full charge takes eight frame changes with the
                      // key held.
                      if(frameTimer == 0)
                        if(cGame.shotPower < 32)
                          cGame.shotPower += 4;
                    }
                    //otherwise start a dash
                    else
                    {
                      setAction((byte)((action - 8) + 40));
                    }
                    break;
                  }
                  //key released
                  case -10000:
                    //throw if charge was built up
                    if (cGame.shotPower > 0)
                      setAction((byte)((action % 8) + 16));
                    // Throws only when charge was built up; the throwing action uses the current
                    // facing, action % 8.
                    break;
                }
            }
          }
          else
          {
              chooseTarget();
          }
          //move player in current direction
          moveByDirection((byte)(action - 8));
          // Same one-step turning as when standing, wrapped to the running range 8-15 (16 becomes
          // 8 and 7 becomes 15).
          if((direction != action) && (direction != -1) && (turnTimer > 70) )
          {
              turnTimer = 0;
              byte diff = (byte)(direction - action);
              byte op = diff > 0 ? (byte)(diff < 4 ? 1 : -1) :  (byte)(diff < -4 ? 1 : -1);
              byte new_action = (byte)(action + op);
              if(new_action == 16)
                new_action = 8;
              else
                if(new_action == 7)
                  new_action = 15;
              setAction(new_action);
          }
          break;
        }
        //throwing
        case 2:
        {
          if(updateTargeting(true) == 1)
            break;
          //update frame
          advanceFrame(true);

          actionCount++;
          // The throw happens only on the first tick of the throwing action, although the
          // animation runs on afterwards.
          if( actionCount == 1)
          {
            cGame.playMusic(4);
            if (cGame.shotPower > 0)
            {
              //throw distance grows with the charge
              throwLinkedTo(cGame.shotPower * 220 >> 5);
              cGame.shotPower = 0;
            }
            else
            {
              throwLinkedTo(150);
            }
            // the teammate search radius that setup gives, for the next throw
            range = 150;
          }
          //back to standing
          if(animDone == 1)
            setAction((byte)(action - 16));
          break;
        }
        //lost the ball
        case 3:
        {
          if(updateTargeting(true) == 1)
            break;
          //update frame
          advanceFrame(true);
          //back to standing
          if(animDone == 1)
            setAction((byte)(action - 24));
          break;
        }
        //knocked back
        case 4:
        {
          //update frame
          if( advanceFrame(true) )
          {
            // On each frame change before the animation ends, while cGame.ballStatus is 0, a foul
            // is called when cGame.nextRandom(2) returns 0.
            if((animDone == 0) && (cGame.ballStatus == 0) && (cGame.nextRandom(2) < 1) )
            {
              cWorld world = cGame.world;
              byte side = team;
              int global_x = world.lengthOffset(position);
              int global_y = world.widthOffset(position);
              //determine if the player is inside the zone on the attacking side
              boolean inZone = side == 0 ? global_x > 310400 && global_y < 145920 && global_y >= -145920 : global_x < -310400 && global_y < 145920 && global_y >= -145920;
              if(!inZone)
                cGame.foulType = 1;
              else
                cGame.foulType = 2;
              cGame.restartSide = team;
              // The restart is taken from where the knocked-back player stands.
              cGame.aim.copyFrom(position);
            }
          }
          // lockTarget false: a knocked-back player still updates the nearest-player table and the
          // draw list, but cooldown does not freeze it.
          updateTargeting(false);
          //back to standing
          if(animDone == 1)
            setAction((byte)(action - 32));
          break;
        }
        //dashing
        case 5:
        {
          //update frame
          advanceFrame(true);
          if(updateTargeting(true) == 1)
            break;
          //move ball along with player
          if(linked != null)
          {
            linked.blocked = false;
            placeLinked(linked, (byte)(action - 40), position.posX, position.posY - (linked.frameSize.posY >> 1), 14);
          }
          // A dash moves by the normal step here and by an extra fixed push below, so it covers
          // more ground per tick than running.
          moveByDirection((byte)(action - 40));
          //knock back the opposing ball carrier
          if ((cGame.carrier != null) && (cGame.carrier.team != team) && (cGame.carrier.position.distanceTo(position.posX, position.posY) < (cGame.ball.frameSize.posX << 1)) && (cGame.ball.action != 2))
          {
            cGame.carrier.setAction((byte)(32 + (cGame.carrier.action % 8)));
            cGame.carrier.throwLinkedTo(80);
          }
          // Checked a second time after the move so a loose ball can be picked up within the same
          // tick.
          if(updateTargeting(true) == 1)
            break;
          //move ball along with player
          if(linked != null)
          {
            linked.blocked = false;
            placeLinked(linked, (byte)(action - 40), position.posX, position.posY - (linked.frameSize.posY >> 1), 14);
          }
          // Extra push of 1.0 per axis, with a vertical half step on diagonals, in the dash facing
          // action - 40.
          switch ((byte)(action - 40))
          {
            case 0://move up
              posY.add(FloatInt.ONE_POINT_ZERO);
              break;
            case 1://move up-right
              posX.add(FloatInt.ONE_POINT_ZERO);
              posY.add(FloatInt.HALF);
              break;
            case 2://move right
              posX.add(FloatInt.ONE_POINT_ZERO);
              break;
            case 3://move down-right
              posX.add(FloatInt.ONE_POINT_ZERO);
              posY.subtract(FloatInt.HALF);
              break;
            case 4://move down
              posY.subtract(FloatInt.ONE_POINT_ZERO);
              break;
            case 5://move down-left
              posX.subtract(FloatInt.ONE_POINT_ZERO);
              posY.subtract(FloatInt.HALF);
              break;
            case 6://move left
              posX.subtract(FloatInt.ONE_POINT_ZERO);
              break;
            case 7://move up-left
              posX.subtract(FloatInt.ONE_POINT_ZERO);
              posY.add(FloatInt.HALF);
              break;
          }
          position.setPosition(posX.toInt(), posY.toInt());
          // The first tackle above may already have cleared cGame.carrier through throwLinkedTo,
          // hence the null check before the second test.
          if(cGame.carrier != null)
          {
            //knock back the opposing ball carrier
            if ((cGame.carrier.team != team) && (cGame.carrier.position.distanceTo(position.posX, position.posY) < (cGame.ball.frameSize.posX << 1)) && (cGame.ball.action != 2))
            {
              cGame.carrier.setAction((byte)(32 + (cGame.carrier.action % 8)));
              cGame.carrier.throwLinkedTo(80);
            }
          }
          //turn back to standing
          if(animDone == 1)
            turnTo((byte)(action - 40));
          break;
        }
        //set piece 1
        case 48:
        case 49:
        {
          // Set pieces skip the cooldown freeze but still register the player in the draw list and
          // the nearest table.
          updateTargeting(false);
          if(manual == 0)
          {
            if(linked != null)
            {
              // While the ball is held the animation is frozen by keeping frameTimer at 0. A valid
              // key sets frameTimer to frameDuration, so the next advanceFrame moves on at once.
              frameTimer = 0;
              if(action == 48)
              {
                switch (key)
                {
                  case 57:// '9'
                  {
                    frameTimer = frameDuration;
                    throwLinkedAt((byte)0, (short)150);
                    break;
                  }
                  case 51:// '3'
                  case 54:// '6'
                  {
                    frameTimer = frameDuration;
                    throwLinkedAt((byte)2, (short)150);
                    break;
                  }
                }
              }
              else
              {
                switch (key)
                {
                  case 49:// '1'
                  {
                    frameTimer = frameDuration;
                    throwLinkedAt((byte)4, (short)150);
                    break;
                  }
                  case 52:// '4'
                  case 55:// '7'
                  {
                    frameTimer = frameDuration;
                    throwLinkedAt((byte)6, (short)150);
                    break;
                  }
                }
              }
            }
            advanceFrame(true);
          }
          else
          {
              // An automatic thrower releases on the first frame change, always to facing 2 for
              // action 48 and 6 for action 49.
              if (advanceFrame(true) && (linked != null))
              {
                if(action == 48)
                  throwLinkedAt((byte)2, (short)150);
                else
                  throwLinkedAt((byte)6, (short)150);
              }
          }
          if(animDone == 1)
          {
            if(action == 48)
            {
              // Leaving the set piece, turnTo sets standing facing 3 or 5 directly because the
              // groups differ.
              turnTo((byte)3);
            }
            else
            {
              turnTo((byte)5);
            }
          }
          break;
        }
        //set piece 2
        case 50:
        case 51:
        {
          updateTargeting(false);
          if(linked != null)
          {
            linked.blocked = true;
            // The ball waits 14 units ahead in facing 5 for action 50 and facing 1 for action 51.
            if(action == 50)
              placeLinked(linked, (byte)5, position.posX, position.posY - (linked.frameSize.posY >> 1), 14);
            else
              placeLinked(linked, (byte)1, position.posX, position.posY - (linked.frameSize.posY >> 1), 14);
          }

          if(manual == 0)
          {
            if(linked != null)
            {
                frameTimer = 0;
                // The aim before this key press is kept so that a move leaving the field can be
                // undone.
                Point2D test = new Point2D(cGame.aim);
                switch (key)
                {
                  case 8: // '\b'
                  case 53: // '5'
                  {
                    frameTimer = frameDuration;
                    //throw at the aim point
                    throwLinkedToPoint(cGame.aim);
                    break;
                  }
                  case 49: // '1'
                  {
                    // Each key moves cGame.aim by 20 across and/or 10 up or down, the same 2:1
                    // ratio the player steps use.
                    cGame.aim.posY += -10;
                    break;
                  }
                  case 50: // '2'
                  {
                    cGame.aim.posX += 20;
                    cGame.aim.posY += -10;
                    break;
                  }
                  case 51: // '3'
                  {
                    cGame.aim.posX += 20;
                    break;
                  }
                  case 52: // '4'
                  {
                    cGame.aim.posX += -20;
                    cGame.aim.posY += -10;
                    break;
                  }
                  case 54: // '6'
                  {
                    cGame.aim.posX += 20;
                    cGame.aim.posY += 10;
                    break;
                  }
                  case 55: // '7'
                  {
                    cGame.aim.posX += -20;
                    break;
                  }
                  case 56: // '8'
                  {
                    cGame.aim.posX += -20;
                    cGame.aim.posY += 10;
                    break;
                  }
                  case 57: // '9'
                  {
                    cGame.aim.posY += 10;
                    break;
                  }
                }
                // The aim must stay within ±447600 of length offset and ±252160 of width offset; a
                // key press that leaves that box is reverted.
                if(cGame.world.lengthOffset(cGame.aim) > 447600 || cGame.world.lengthOffset(cGame.aim) < -447600 || cGame.world.widthOffset(cGame.aim) > 252160 || cGame.world.widthOffset(cGame.aim) < -252160)
                {
                  cGame.aim.copyFrom(test);
                }
            }
            advanceFrame(true);
          }
          else
          {
              if (advanceFrame(true) && (linked != null))
              {
                if(action == 50)
                  throwLinkedAt((byte)5, (short)200);
                else
                  throwLinkedAt((byte)1, (short)200);
              }
          }
          if(animDone == 1)
          {
            if(action == 50)
              turnTo((byte)5);
            else
              turnTo((byte)1);
          }
          break;
        }
        //set piece 3
        case 52:
        case 53:
        {
          updateTargeting(false);
          if(linked != null)
          {
            linked.blocked = true;
            // Action 53 places the ball facing 3 and action 52 facing 7.
            if(action == 53)
              placeLinked(linked, (byte)3, position.posX, position.posY - (linked.frameSize.posY >> 1), 14);
            else
              placeLinked(linked, (byte)7, position.posX, position.posY - (linked.frameSize.posY >> 1), 14);
          }
          if(manual == 0)
          {
              if(linked != null)
              {
                frameTimer = 0;
                Point2D test = new Point2D(cGame.aim);
                switch (key)
                {
                  case 8: // '\b'
                  case 53: // '5'
                  {
                    frameTimer = frameDuration;
                    //throw at the aim point
                    throwLinkedToPoint(cGame.aim);
                    break;
                  }
                  case 49: // '1'
                  {
                    cGame.aim.posY += -10;
                    break;
                  }
                  case 50: // '2'
                  {
                    cGame.aim.posX += 20;
                    cGame.aim.posY += -10;
                    break;
                  }
                  case 51: // '3'
                  {
                    cGame.aim.posX += 20;
                    break;
                  }
                  case 52: // '4'
                  {
                    cGame.aim.posX += -20;
                    cGame.aim.posY += -10;
                    break;
                  }
                  case 54: // '6'
                  {
                    cGame.aim.posX += 20;
                    cGame.aim.posY += 10;
                    break;
                  }
                  case 55: // '7'
                  {
                    cGame.aim.posX += -20;
                    break;
                  }
                  case 56: // '8'
                  {
                    cGame.aim.posX += -20;
                    cGame.aim.posY += 10;
                    break;
                  }
                  case 57: // '9'
                  {
                    cGame.aim.posY += 10;
                    break;
                  }
                }
                //keep the aim point within reach and on the field
                if(team == 0)
                {
                  // Besides the distance limit of 250 from the thrower, team 0's aim may not pass
                  // +447600 in length and team 1's may not pass -447600.
                  if(cGame.aim.distanceTo(position.posX, position.posY) > 250 || cGame.world.lengthOffset(cGame.aim) > 447600)
                    cGame.aim.copyFrom(test);
                }
                else
                {
                  if(cGame.aim.distanceTo(position.posX, position.posY) > 250 || cGame.world.lengthOffset(cGame.aim) < -447600)
                    cGame.aim.copyFrom(test);
                }
                // The camera follows the aim while it is moved.
                cGame.setCamera(cGame.aim.posX, cGame.aim.posY);
            }
            advanceFrame(true);
          }
          else
          {
            if (advanceFrame(true) && (linked != null))
            {
              if(action == 52)
                throwLinkedAt((byte)7, (short)200);
              else
                throwLinkedAt((byte)3, (short)200);
            }
          }
          if(animDone == 1)
          {
            if(action == 52)
              turnTo((byte)5);
            else
              turnTo((byte)1);
          }
          break;
        }
        //set piece 4
        case 54:
        case 55:
        {
          updateTargeting(false);
          if(linked != null)
          {
            linked.blocked = true;
            if(action == 55)
              placeLinked(linked, (byte)3, position.posX, position.posY - (linked.frameSize.posY >> 1), 14);
            else
              placeLinked(linked, (byte)7, position.posX, position.posY - (linked.frameSize.posY >> 1), 14);
          }
          if(manual == 0)
          {
            if(linked != null)
            {
              frameTimer = 0;
              switch (key)
              {
                case 8: // '\b'
                case 53: // '5'
                {
                  frameTimer = frameDuration;
                  //throw at the aim point
                  throwLinkedToPoint(cGame.aim);
                  break;
                }
                // Only two aim moves exist here: (+10, +5) or (-10, -5). Key codes 5 and 2 act
                // with the digit keys on each side.
                case 5:
                case 57: // '9'
                case 54: // '6'
                case 51: // '3'
                {
                  cGame.aim.posX += 10;
                  cGame.aim.posY += 5;
                  break;
                }
                case 2:
                case 49: // '1'
                case 52: // '4'
                case 55: // '7'
                {
                  cGame.aim.posX += -10;
                  cGame.aim.posY += -5;
                  break;
                }
              }
            }
            advanceFrame(true);
          }
          else
          {
            if (advanceFrame(true) && (linked != null))
            {
              // The automatic taker aims near cGame.cursor, at (+50, -25) when sideOffset is
              // positive and (-60, +30) otherwise, shifted by -(40, 20), 0 or +(40, 20) at random.
              // Example: cursor (100, 100), positive side, choice 0 gives (110, 55).
              if(cGame.world.sideOffset > 0)
              {
                switch (cGame.nextRandom(3))
                {
                  case 0:
                    cGame.aim.setPosition( (cGame.cursor.posX - 40) + 50, (cGame.cursor.posY - 20) - 25);
                    break;
                  case 1:
                    cGame.aim.setPosition( cGame.cursor.posX + 50, cGame.cursor.posY - 25);
                    break;
                  default:
                    cGame.aim.setPosition((cGame.cursor.posX + 40) + 50, (cGame.cursor.posY + 20) - 25);
                    break;
                }
              }
              else
              {
                switch (cGame.nextRandom(3))
                {
                  case 0:
                    cGame.aim.setPosition((cGame.cursor.posX - 40) - 60, (cGame.cursor.posY - 20) + 30);
                    break;
                  case 1:
                    cGame.aim.setPosition(cGame.cursor.posX  - 60, cGame.cursor.posY + 30);
                    break;
                  default:
                    cGame.aim.setPosition((cGame.cursor.posX + 40) - 60, (cGame.cursor.posY + 20) + 30);
                    break;
                }

              }
              throwLinkedToPoint(cGame.aim);
            }
          }
          if(animDone == 1)
          {
            if(action == 54)
              turnTo((byte)5);
            else
              turnTo((byte)1);
          }
          break;
        }
        //waiting
        case 56:
        {
          // Waiting players only register for targeting and loop their animation; they move only
          // after setup switches them to action 1.
          updateTargeting(false);
          //update frame
          advanceFrame(false);
          break;
        }
        //waiting
        case 57:
        {
          updateTargeting(false);
          //update frame
          advanceFrame(false);
          break;
        }
      }
      return 0;
    }
    case 2://keepers
    {
      // Keeper actions: 0 holding, 1 following, 2 and 3 diving, 4 aiming a throw, 5 returning to
      // the home point.
      switch (action)
      {
        case 0://holding the ball
        {
          //update frame
          advanceFrame(true);
          // Action 0 assumes the keeper holds the ball; it is entered from a dive only with linked
          // set, or through refreshNearby(true).
          linked.blocked = true;
          if(team == 0)
            placeLinked(linked, (byte)3, position.posX, position.posY, 7);
          else
            placeLinked(linked, (byte)7, position.posX, position.posY - (frameSize.posY >> 1) - (linked.frameSize.posY >> 1), 7);
          // The formation shift is cleared while the keeper has the ball.
          cGame.formationShiftX = 0;
          cGame.formationShiftY = 0;
          if(animDone == 1)
          {
            // The aim starts at the keeper's own position and the aiming action 4 moves it from
            // there.
            cGame.aim.copyFrom(position);
            setAction((byte) 4);
          }
          break;
        }
        //following the ball
        case 1:
        {
          //update frame
          advanceFrame(false);
          // While the ball is in flight the keeper tries to catch it every tick; otherwise only
          // while cGame.nearestTimer is 0.
          if(linked == null)
          {
            if((cGame.ball.action == 0))
              refreshNearby(true);
            else
              if(cGame.nearestTimer == 0)
                refreshNearby(true);
          }
          if(team == 0)
          {
            // While no flight is heading into team 0's side (isBallOnSide(1)), the keeper follows
            // the ball's y. Otherwise it dives toward the ball's target: up (action 2) or down
            // (action 3).
            if(((cGame.ball.pathTimer == null) || (cGame.ball.action != 0)) || (cGame.world.isBallOnSide((byte)1) == false))
            {
              // Team 0 compares against the ball's y less half the keeper's frame width; team 1
              // uses the ball's y unchanged.
              int distance = position.posY -  (cGame.ball.position.posY - (frameSize.posX >> 1));
              // A positive difference steps with direction 4 (subtracting the steps), a negative
              // one with direction 0, so the keeper closes the gap in both cases.
              if(distance > 0)
                moveStep(4, true);
              else
                moveStep(0, true);
            }
            else
            {
              int distance = position.posY - (cGame.ball.target.posY - (frameSize.posX >> 1));
              if(distance > 0)
                setAction((byte)3);
              else
                setAction((byte)2);
            }
          }
          else
          {
            if(((cGame.ball.pathTimer == null) || (cGame.ball.action != 0)) || (cGame.world.isBallOnSide((byte)0) == false))
            {
              int distance = position.posY - cGame.ball.position.posY;
              if(distance > 0)
                moveStep(4, true);
              else
                moveStep(0, true);
            }
            else
            {
              int distance = position.posY - cGame.ball.target.posY;
              if(distance > 0)
                setAction((byte)3);
              else
                setAction((byte)2);
            }
          }
          break;
        }
        //diving (direction 0)
        case 2:
        {
          //update frame
          advanceFrame(true);
          // A dive moves with the faster alt steps (side false) and may still be undone by
          // moveStep when it leaves the band around the home point.
          moveStep(0, false);
          if(linked == null)
          {
            // refreshNearby(false) can catch the ball but leaves the dive running; the hold action
            // is chosen below when the dive ends.
            refreshNearby(false);
          }
          if(linked != null)
          {
            linked.blocked = true;
            if(team == 0)
              placeLinked(linked, (byte)1, position.posX + 10, position.posY, 7);
            else
              placeLinked(linked, (byte)1, position.posX + 10, position.posY - 20, 7);
          }
          if(animDone == 1)
          {
            if(linked != null)
              setAction((byte)0);
            else
              setAction((byte)1);
          }
          break;
        }
        //diving (direction 4)
        case 3:
        {
          //update frame
          advanceFrame(true);
          moveStep(4, false);
          if(linked == null)
          {
            refreshNearby(false);
          }
          if(linked != null)
          {
            linked.blocked = true;
            if(team == 0)
              placeLinked(linked, (byte)5, position.posX - 10, position.posY, 7);
            else
              placeLinked(linked, (byte)5, position.posX - 10, position.posY - 20, 7);
          }
          if(animDone == 1)
          {
            if(linked != null)
              setAction((byte)0);
            else
              setAction((byte)1);
          }
          break;
        }
        //aiming a throw
        case 4:
        {
          cGame.formationShiftX = 0;
          cGame.formationShiftY = 0;
          // actionCount stops at 10 so the one-off aim offset below runs only on the first tick.
          if(actionCount < 10)
            actionCount++;
          if((actionCount == 1) && (team == cGame.humanSide))
          {
            // The human keeper's aim starts 40 across and 20 vertically from the keeper, in the
            // direction of play.
            if(team == 0)
            {
              cGame.aim.posX += 40;
              cGame.aim.posY += -20;
            }
            else
            {
              cGame.aim.posX += -40;
              cGame.aim.posY += 20;
            }
          }
          if(cGame.humanSide == team)
          {
            if(linked != null)
            {
                frameTimer = 0;
                Point2D test = new Point2D(cGame.aim);
                switch (key)
                {
                  case 8: // '\b'
                  case 53: // '5'
                  {
                    frameTimer = frameDuration;
                    cGame.playMusic(4);
                    //throw at the aim point
                    throwLinkedToPoint(cGame.aim);
                    break;
                  }
                  case 49: // '1'
                  {
                    cGame.aim.posY += -10;
                    break;
                  }
                  case 50: // '2'
                  {
                    cGame.aim.posX += 20;
                    cGame.aim.posY += -10;
                    break;
                  }
                  case 51: // '3'
                  {
                    cGame.aim.posX += 20;
                    break;
                  }
                  case 52: // '4'
                  {
                    cGame.aim.posX += -20;
                    cGame.aim.posY += -10;
                    break;
                  }
                  case 54: // '6'
                  {
                    cGame.aim.posX += 20;
                    cGame.aim.posY += 10;
                    break;
                  }
                  case 55: // '7'
                  {
                    cGame.aim.posX += -20;
                    break;
                  }
                  case 56: // '8'
                  {
                    cGame.aim.posX += -20;
                    cGame.aim.posY += 10;
                    break;
                  }
                  case 57: // '9'
                  {
                    cGame.aim.posY += 10;
                    break;
                  }
                }
                if(team == 0)
                {
                  // Besides the field box, a human keeper's aim must stay on its own half: a
                  // length offset above 0 is reverted for team 0 and below 0 for team 1.
                  if((cGame.world.lengthOffset(cGame.aim) > 0) || (cGame.world.lengthOffset(cGame.aim) > 447600) || (cGame.world.lengthOffset(cGame.aim) < -447600) || (cGame.world.widthOffset(cGame.aim) > 252160) || (cGame.world.widthOffset(cGame.aim) < -252160))
                  {
                    cGame.aim.copyFrom(test);
                  }
                }
                else
                {
                  if((cGame.world.lengthOffset(cGame.aim) < 0) || (cGame.world.lengthOffset(cGame.aim) > 447600) || (cGame.world.lengthOffset(cGame.aim) < -447600) || (cGame.world.widthOffset(cGame.aim) > 252160) || (cGame.world.widthOffset(cGame.aim) < -252160))
                  {
                    cGame.aim.copyFrom(test);
                  }
                }
                cGame.setCamera(cGame.aim.posX, cGame.aim.posY);
            }
            advanceFrame(true);
          }
          else
          {
              // A computer keeper throws on the first frame change to the nearest teammate within
              // 1000 (slot -1 excludes nobody by slot).
              if (advanceFrame(true) && (linked != null))
              {
                cGame.playMusic(4);
                // Only the found unit's position is used; the keeper then hands off the ball the
                // same way throwLinkedToPoint does.
                Point2D stats = cGame.findNearestUnit((byte)-1, team, linked.position, 1000).position;
                linked.spawnAt(new Point2D(position.posX, position.posY - (linked.frameSize.posY >> 1)), new Point2D(stats));
                //set waiting before retargeting
                linked.waitTimer = 20;
                linked.computePath();
                linked.setAction((byte)0);
                linked = null;
                cGame.shotPower = 0;
                cGame.carrier = null;
              }
          }
          //now following the ball again
          if(animDone == 1)
            setAction((byte)1);
          break;
        }
        //returning to position
        case 5:
        {
          //update frame
          advanceFrame(false);
          if(actionCount < 10)
            actionCount++;
          // On the first tick the keeper is put back onto its home point and its interpolators and
          // control flag are reset. Label and speed are passed as null, so they are kept, and
          // action is no longer -1, so setupMoving does not change the animation.
          if(actionCount == 1)
          {
            position.copyFrom(waypoint);
            setupMoving(slot, team, manual, null, null);
          }
          if(cGame.humanSide == team)
          {
            // A human keeper dives on a key press, down (3) for the left-hand keys and up (2) for
            // the right-hand keys. It returns at once so that no further work runs on the new
            // action.
            switch (key)
            {
              case 2:
              case 52: // '4'
              case 55: // '7'
              case 49: // '1'
              {
                setAction((byte)3);
                return 0;
              }
              case 5:
              case 54: // '6'
              case 57: // '9'
              case 51: // '3'
              {
                setAction((byte)2);
                return 0;
              }
            }
          }
          else
          {
            if(team == 0)
            {
              // A computer keeper dives when a flight is heading into its side, choosing the dive
              // by whether cGame.cursor is left or right of its home point.
              if((cGame.ball.pathTimer != null) && (cGame.world.isBallOnSide((byte)1) == true))
              {
                if(cGame.cursor.posX < waypoint.posX)
                  setAction((byte)3);
                else
                  setAction((byte)2);
                return 0;
              }
            }
            else
            {
              if((cGame.ball.pathTimer != null) && (cGame.world.isBallOnSide((byte)0) == true))
              {
                if(cGame.cursor.posX < waypoint.posX)
                  setAction((byte)3);
                else
                  setAction((byte)2);
                return 0;
              }
            }
          }
          break;
        }
      }
    }
  }
  return 0;
}

/**
 * Renders the current game object to a Graphics buffer.
 */

final void draw(Graphics buffer)
{
  // Ball, players and keepers each draw a ground marker if needed and then the sprite; the markers
  // are clipped to a 240x320 area at the view offset.
  switch (kind)
  {
    case 0://ball
    {
      //altStepY holds the current height above the ground
      int remainingDist = pathTimer != null ? altStepY.toInt() : 0;
      //turnTimer keeps the height of the previous frame
      if(turnTimer > 0)
      {
        //draw shadow
        buffer.setClip(cGame.offsetX, cGame.offsetY, 240, 320);
        // The shadow stays at the ground position while the sprite below is raised by the height.
        Point2D offsetPt = cGame.toScreen(position.posX + cGame.offsetX, position.posY + cGame.offsetY);
        buffer.setColor(0);
        buffer.fillArc(offsetPt.posX - 4, offsetPt.posY - 2, 8, 4, 0, 360);
        //ball started to descend
        if(engaged == false)
        {
          // The height shrinking compared with the previous frame means the ball is past its peak.
          // This happens once per flight: engaged is cleared by computePath. It starts
          // nearestTimer, which the players use to pick a chaser.
          if(remainingDist < turnTimer)
          {
            engaged = true;
            waitTimer = 0;
            cGame.nearestTimer = 500;
          }
        }
      }
      // Stored after the comparison above, so the next frame compares against this frame's height.
      turnTimer = (short)remainingDist;
      // The sprite is raised by the current height, giving the ball its arc on screen.
      cGame.drawSprite(buffer, palette, position.posX, position.posY - turnTimer, frameSize, frameSource);
      break;
    }
    case 1://players
    {
      // Only the team's current chaser gets a marker, and only on the human's team.
      if(engaged)
      {
        buffer.setClip(cGame.offsetX, cGame.offsetY, 240, 320);
        Point2D offsetPt = cGame.toScreen(position.posX + cGame.offsetX, position.posY + cGame.offsetY);
        //draw marker for the player's own team
        if(cGame.humanSide == team)
        {
          // Outside shooting range the marker is an outlined ellipse. In range it is filled and
          // blinks between white and black with cGame.frame.
          if(blocked == false)
          {
            buffer.setColor(0xffffff);
            buffer.drawArc(offsetPt.posX - 8, offsetPt.posY - 4, 16, 8, 0, 360);
          }
          else
          {
            if(cGame.frame == 0)
              buffer.setColor(0xffffff);
            else
              buffer.setColor(0);
            buffer.fillArc(offsetPt.posX - 8, offsetPt.posY - 4, 16, 8, 0, 360);
          }
        }
      }
      // Raising the sprite by half its height makes position the player's feet.
      cGame.drawSprite(buffer, palette, position.posX, position.posY - (frameSize.posY >> 1), frameSize, frameSource);
      break;
    }
    case 2://keepers
    {
      // Two concentric filled ellipses in opposite colours that swap with cGame.frame mark the
      // human keeper's aim.
      if((action == 4) && (team == cGame.humanSide))
      {
        //draw aim marker
        buffer.setClip(cGame.offsetX, cGame.offsetY, 240, 320);
        Point2D offsetPt = cGame.toScreen(cGame.aim.posX + cGame.offsetX, cGame.aim.posY + cGame.offsetY);
        if(cGame.frame == 1)
          buffer.setColor(0);
        else
          buffer.setColor(0xffffff);
        buffer.fillArc(offsetPt.posX - 10, offsetPt.posY - 5, 20, 10, 0, 360);
        if(cGame.frame == 0)
          buffer.setColor(0);
        else
          buffer.setColor(0xffffff);
        buffer.fillArc(offsetPt.posX - 4, offsetPt.posY - 2, 8, 4, 0, 360);
      }
      // Team 0's keeper sprite is drawn unraised and team 1's is raised by half its height,
      // matching the different ball offsets used when holding.
      if(this.team == 0)
        cGame.drawSprite(buffer, palette, position.posX, position.posY, frameSize, frameSource);
      else
        cGame.drawSprite(buffer, palette, position.posX, position.posY - (frameSize.posY >> 1), frameSize, frameSource);
      break;
    }
  }
}

/**
 * Places the ball at a start point and sets the target of its flight.
 */
final void spawnAt(Point2D spawnPt, Point2D targetPt)
{
  // Resets all flight state for a new flight; computePath must follow, as every throw does,
  // because pathTimer stays null until then.
  position.copyFrom(spawnPt);
  //set path target location
  if(target == null)
    target = new Point2D(targetPt);
  else
    target.copyFrom(targetPt);
  // Every flight starts with step length 7; bounces divide this value by TWO.
  stepX = new FloatInt(7, 0);
  //no path to destination yet
  pathTimer = null;
  //initialize interpolator
  posX = new FloatInt(position.posX);
  // Fresh interpolators start exactly at the spawn point, so the first step along the path begins
  // there.
  posY = new FloatInt(position.posY);
  altStepX = new FloatInt();
  altStepY = new FloatInt();
  //set waiting before retargeting
  waitTimer = 0;
  blocked = false;
  // Height 0 means the ball counts as on the ground for pick-up and shadow tests until the first
  // draw of the flight.
  turnTimer = 0;
  range = 0;
}

/**
* Sets up the straight path from the current position to the target:
* Store current x,y into interpolator parameters.
* Compute slope and offset of the line through both points.
* Advance interpolator by one step.
* If that step moves away from the target, reverse the direction.
* Reset interpolator parameters to current x,y.
* Derive the launch value from the distance to the target.
*/
private void computePath()
{
    // Fits a line from position to target, decides which axis drives the stepping and in which
    // direction, and sets the launch value. Example: from (0, 0) to (30, 100), |dx| is less than
    // |dy|, so swapAxes is 1, slope is 100 / 30 and baseY is 0; a y step of 7 then gives x = 7 /
    // (100 / 30) = 2.1.
    swapAxes = 0;
    // Clearing engaged lets draw detect the new flight's peak once.
    engaged = false;
    posX.set(new FloatInt(position.posX));
    posY.set(new FloatInt(position.posY));
    FloatInt deltaX = new FloatInt(target.posX);
    FloatInt deltaY = new FloatInt(target.posY);
    deltaX.subtract(posX);
    deltaY.subtract(posY);
    //step along the vertical axis when the path is steep
    if(Math.abs(deltaX.mantissa) < Math.abs(deltaY.mantissa))
    {
        swapAxes = 1;
        //make sure not dividing by zero
        if(deltaX.mantissa == 0)
        {
            deltaX.mantissa = 1;
            deltaX.exponent = 0;
        }
    }
    deltaY.divide(deltaX);
    slope = new FloatInt(deltaY);
    baseY = new FloatInt(posY);
    FloatInt slopeX = new FloatInt(posX);
    slopeX.multiply(slope);
    baseY.subtract(slopeX);
    //assume stepping forward
    direction = 0;
    // range is measured before the trial step and compared with the distance after it; if stepping
    // forward increases the distance, the ball must step backward.
    range = distanceBetween(position, target);
    FloatInt savedX = new FloatInt(posX);
    FloatInt savedY = new FloatInt(posY);
    stepAlongPath(stepX);
      //moving away from destination
    if(range < distanceBetween(position, target))
    {
        direction = 1;
    }
    // The trial step moved the interpolators and position, so both are restored to the start.
    posX.set(savedX);
    posY.set(savedY);
    position.setPosition(posX.toInt(), posY.toInt());
    //reset flight time and height
    altStepX.set(FloatInt.ZERO);
    altStepY.set(FloatInt.ZERO);
    // pathTimer is range / 120, e.g. a range of 240 gives 2; a larger value makes the arc higher
    // and longer. An existing FloatInt is reused on bounces.
    if(pathTimer == null)
    {
        pathTimer = new FloatInt(range);
        pathTimer.divide(new FloatInt(120));
    }
    else
    {
        pathTimer.set(new FloatInt(range));
        pathTimer.divide(new FloatInt(120));
    }
}

/**
 * Calculates the distance between two 2D points.
 */

private static int distanceBetween(Point2D ptA, Point2D ptB)
{
  new FloatInt();
  // Delegates to FloatInt.evaluateExpression with the two points' coordinates as FloatInt values.
  return FloatInt.evaluateExpression(new FloatInt(ptA.posX), new FloatInt(ptA.posY), new FloatInt(ptB.posX), new FloatInt(ptB.posY));
}

/**
 * Moves one step along the line fitted by computePath: along x with y = x * slope + baseY, or
 * along y with x = (y - baseY) / slope when swapAxes is 1. direction decides the sign, and the
 * integer result is written to position.
 */
private void stepAlongPath(FloatInt stepX)
{
    //step along x and derive y, or the other way round when swapped
    if(swapAxes == 0)
    {
        if(direction == 0)
        {
            posX.add(stepX);
        }
        else
        {
            posX.subtract(stepX);
        }
        posY.set(posX);
        posY.multiply(slope);
        posY.add(baseY);
    }
    else
    {
        if(direction == 0)
        {
            posY.add(stepX);
        }
        else
        {
            posY.subtract(stepX);
        }
        posX.set(posY);
        posX.subtract(baseY);
        posX.divide(slope);
    }
    position.setPosition(posX.toInt(), posY.toInt());
}

/**
 * Adjusts the view offset depending on the world scroll position.
 */
static void adjustCameraOffset()
{
  //offset right
  if(cGame.world.sideOffset >= 97000)
  {
    cGame.formationShiftX = 120;
    cGame.formationShiftY = -60;
  }
  if((cGame.world.sideOffset >= 18920) && (cGame.world.sideOffset <= 96000))
  {
    cGame.formationShiftX = 60;
    cGame.formationShiftY = -30;
  }
  if((cGame.world.sideOffset > -60800) && (cGame.world.sideOffset < 17920))
  {
    cGame.formationShiftX = -60;
    cGame.formationShiftY = 30;
  }
  //offset left
  if(cGame.world.sideOffset <= -61800)
  {
    cGame.formationShiftX = -120;
    cGame.formationShiftY = 60;
  }
}

/**
 * Initializes a player with its slot, team, label, speed and zone.
 */
final void setup(byte slot, byte team, byte manual, String label, FloatInt dist, byte zone)
{
  // Used for field players: unlike setupMoving, it forces manual to 1, so the player starts under
  // automatic steering, and it also resets range, distance and the flags.
  this.slot = slot;
  if((label != null) && (label.length() > 0))
    this.label = new String(label);
  this.team = team;
  this.manual = 1;
  if(this.posX == null)
    this.posX = new FloatInt(position.posX);
  else
  {
    // An existing interpolator is reset in place to the current integer position.
    this.posX.mantissa = position.posX;
    this.posX.exponent = 0;
  }
  if(this.posY == null)
    this.posY = new FloatInt(position.posY);
  else
  {
    this.posY.mantissa = position.posY;
    this.posY.exponent = 0;
  }

  if(dist != null)
  {
    if (stepX == null)
      stepX = new FloatInt(dist);
    else
      this.stepX.set(dist);
    if (stepY == null)
      stepY = new FloatInt(dist);
    else
      this.stepY.set(dist);
    // Vertical movement is scaled down by TWO to match the field's perspective.
    stepY.divide(FloatInt.TWO);
    rangeX = (byte)this.stepX.toInt();
    rangeY = (byte)this.stepY.toInt();
  }

  spawnZone = zone;
  engaged = false;
  blocked = false;
  // A non-zero distance makes chooseTarget move toward the waypoint on the next tick.
  distance = 40;
  // Default pass search radius; the throwing tick sets it back to 150 after each throw.
  range = 150;
  cooldown = 0;
  // Only a new or waiting player is switched to action 1 (standing, facing 1), so a player re-set
  // up mid-action keeps its animation.
  if((action == -1) || (action == 56) || (action == 57))
    setAction((byte)1);
}

/**
 * Moves one step in one of the eight facings. Straight up or down uses the full stepX, while
 * diagonals add only the half-size stepY vertically. Values outside 0-7 match no case and only
 * copy posX/posY into position.
 */
private void moveByDirection(int direction)
{
  switch (direction)
  {
    case 0://move up
      posY.add(stepX);
      break;
    case 1://move up-right
      posX.add(stepX);
      posY.add(stepY);
      break;
    case 2://move right
      posX.add(stepX);
      break;
    case 3://move down-right
      posX.add(stepX);
      posY.subtract(stepY);
      break;
    case 4://move down
      posY.subtract(stepX);
      break;
    case 5://move down-left
      posX.subtract(stepX);
      posY.subtract(stepY);
      break;
    case 6://move left
      posX.subtract(stepX);
      break;
    case 7://move up-left
      posX.subtract(stepX);
      posY.add(stepY);
      break;
  }
  position.setPosition(posX.toInt(), posY.toInt());
}

/**
 * Puts front at the given distance from (posX, posY) in one of the eight facings, with half the
 * distance vertically. Example: facing 1, offset 14 from (100, 50) gives (114, 57). Only the
 * integer position is written; the ball's interpolators are not touched.
 */
private static void placeLinked(cObject front, byte direction, int posX, int posY, int offset)
{
  switch (direction)
  {
    case 0://up
      front.position.posX = posX;
      front.position.posY = posY + (offset >> 1);
      break;
    case 1://up-right
      front.position.posX = posX + offset;
      front.position.posY = posY + (offset >> 1);
      break;
    case 2://right
      front.position.posX = posX + offset;
      front.position.posY = posY;
      break;
    case 3://down-right
      front.position.posX = posX + offset;
      front.position.posY = posY - (offset >> 1);
      break;
    case 4://down
      front.position.posX = posX;
      front.position.posY = posY - (offset >> 1);
      break;
    case 5://down-left
      front.position.posX = posX - offset;
      front.position.posY = posY - (offset >> 1);
      break;
    case 6://left
      front.position.posX = posX - offset;
      front.position.posY = posY;
      break;
    case 7://up-left
      front.position.posX = posX - offset;
      front.position.posY = posY + (offset >> 1);
      break;
  }
}

/**
 * Throws the held ball toward the nearest object found in range, or elsewhere if there is none.
 */
private void throwLinkedTo(int speed)
{
  cObject target;
  // The ball is first placed speed units ahead in the facing, and that point is both the search
  // centre for a receiver and the fallback landing point.
  placeLinked(linked, (byte)(action % 8), position.posX, position.posY - (linked.frameSize.posY >> 1), speed);
  // findNearestUnit looks for a unit of this team within range of that point, passing this
  // player's slot.
  if ((target = cGame.findNearestUnit(slot, team, linked.position, range)) == null)
  {
    // With no receiver, a player in shooting range throws at a point 120 across and 60 vertically
    // from the opposing goal.
    if (blocked)
    {
      switch(team)
      {
        case 0:
        {
          waypoint = new Point2D(cGame.world.awayGoal.posX + 120, cGame.world.awayGoal.posY - 60);
          break;
        }
        case 1:
        {
          waypoint = new Point2D(cGame.world.homeGoal.posX - 120, cGame.world.homeGoal.posY + 60);
          break;
        }
      }
      throwLinkedToPoint(waypoint);
      return;
    }
    else
    {
      if(team == 0)
      {
        // A computer thrower without a receiver re-aims to facing 4 or 2 (team 0) or 6 or 0 (team
        // 1) by which side of the width axis the ball point lies on; the human's throw keeps its
        // facing.
        if(cGame.humanSide != team)
        {
          if(cGame.world.widthOffset(linked.position) > 0)
            placeLinked(linked, (byte)4, position.posX, position.posY - (linked.frameSize.posY >> 1), speed);
          else
            placeLinked(linked, (byte)2, position.posX, position.posY - (linked.frameSize.posY >> 1), speed);
        }
        linked.spawnAt(new Point2D(position.posX, position.posY - (linked.frameSize.posY >> 1)), new Point2D(linked.position));
      }
      else
      {
        if(cGame.humanSide != team)
        {
          if(cGame.world.widthOffset(linked.position) > 0)
            placeLinked(linked, (byte)6, position.posX, position.posY - (linked.frameSize.posY >> 1), speed);
          else
            placeLinked(linked, (byte)0, position.posX, position.posY - (linked.frameSize.posY >> 1), speed);
        }
        linked.spawnAt(new Point2D(position.posX, position.posY - (linked.frameSize.posY >> 1)), new Point2D(linked.position));
      }
    }
  }
  else
  {
    // The receiver is frozen for 2000 units of animation time through the cooldown check in
    // updateTargeting.
    target.cooldown = 2000;
    linked.spawnAt(new Point2D(position.posX, position.posY - (linked.frameSize.posY >> 1)), new Point2D(target.position));
  }
  //set waiting before retargeting
  linked.waitTimer = 20;
  linked.computePath();
  linked.setAction((byte)0);
  // The hand-off releases the ball, ends the charge and clears the carrier. The thrower goes back
  // to its formation point under automatic steering.
  linked = null;
  cGame.shotPower = 0;
  waypoint = cGame.world.formationPoint(team, spawnZone, slot);
  distance = 40;
  cGame.carrier = null;
  blocked = false;
  manual = 1;
}

/**
 * Turns toward the given direction, switching between standing and running if needed.
 */
private void turnTo(byte direction)
{
  // Compares the action groups (value >> 3). Within standing or running only direction is set, and
  // tick then turns stepwise. Example: standing 2 with turnTo(13) switches to running 10 with
  // direction 13, and tick then turns 10, 11, 12, 13. Any other pair sets the target action at
  // once and clears direction.
  byte currentDepth = (byte)(action >> 3);
  byte targetDepth = (byte)(direction >> 3);
  if((currentDepth == targetDepth) && ((currentDepth == 0) || (currentDepth == 1)))
  {
    this.direction = direction;
    return;
  }
  if((currentDepth == 0) && (targetDepth == 1))
  {
    this.direction = direction;
    setAction((byte)(action + 8));
    return;
  }
  if((currentDepth == 1) && (targetDepth == 0))
  {
    this.direction = direction;
    setAction((byte)(action - 8));
    return;
  }
  this.direction = -1;
  setAction(direction);
}

/**
 * Snaps to the target when close enough and returns the direction toward it.
 */

private byte moveTowardPoint(int targetX, int targetY)
{
  int deltaX;
  // Each axis snaps onto the target once closer than its step plus 2, which prevents overshooting
  // back and forth. distance is the sum of the gaps measured before snapping, so it reaches 0 only
  // on the call after both axes have snapped.
  if((deltaX = Math.abs(position.posX - targetX)) != 0)
  {
    if(deltaX < (rangeX + 2))
    {
      posX.setInt(targetX);
      position.posX = targetX;
    }
  }
  int deltaY;
  if((deltaY = Math.abs(position.posY - targetY)) != 0)
  {
    if(deltaY < (rangeY + 2))
    {
      posY.setInt(targetY);
      position.posY = targetY;
    }
  }
  distance = (short)(deltaX + deltaY);
  // The returned facing comes from Point2D.directionTo; chooseTarget treats -1 as having arrived.
  return Point2D.directionTo(position.posX, position.posY, targetX, targetY);
}

/**
 * Updates targeting properties for current object.
 */
private void chooseTarget()
{
  // Runs in three stages: a carrier decides whether to throw, the team's nearest player to the
  // ball takes over as chaser, and then the player moves toward its waypoint.
  if((linked != null) && (cGame.nearestReady))
  {
    short targetDist = 1000;
    // A carrier aims at a point 120 across and 60 vertically from the opposing goal. targetDist is
    // the distance of the nearest opponent to the ball, taken from the other team's row of
    // cGame.nearest.
    switch(team)
    {
      case 0:
      {
        waypoint = new Point2D(cGame.world.awayGoal.posX + 120, cGame.world.awayGoal.posY - 60);
        distance = (short)(waypoint.distanceTo(position.posX, position.posY));
        targetDist = cGame.nearest[1][0];
        // In shooting range the carrier throws (16 + facing to the goal point). A key-controlled
        // player does so only in keypad mode, because in arcade mode the keys throw.
        if(blocked)
        {
          if(manual == 0)
          {
            if(!cGame.arcadeControl)
            {
              setAction((byte)(Point2D.directionTo(position.posX, position.posY, waypoint.posX, waypoint.posY) + 16));
              return;
            }
          }
          else
          {
            setAction((byte)(Point2D.directionTo(position.posX, position.posY, waypoint.posX, waypoint.posY) + 16));
            return;
          }
        }
        break;
      }
      case 1:
      {
        waypoint = new Point2D(cGame.world.homeGoal.posX - 120, cGame.world.homeGoal.posY + 60);
        distance = (short)(waypoint.distanceTo(position.posX, position.posY));
        targetDist = cGame.nearest[0][0];
        if(blocked)
        {
          if(manual == 0)
          {
            if(!cGame.arcadeControl)
            {
              setAction((byte)(Point2D.directionTo(position.posX, position.posY, waypoint.posX, waypoint.posY) + 16));
              return;
            }
          }
          else
          {
            setAction((byte)(Point2D.directionTo(position.posX, position.posY, waypoint.posX, waypoint.posY) + 16));
            return;
          }
        }
        break;
      }
    }
    // An opponent within four ball widths of the ball also forces the throw, under the same
    // control rule.
    if(targetDist < (cGame.ball.frameSize.posX << 2))
    {
      if(manual != 0)
      {
        setAction((byte)(Point2D.directionTo(position.posX, position.posY, waypoint.posX, waypoint.posY) + 16));
        return;
      }
      else
      {
        if(!cGame.arcadeControl)
        {
          setAction((byte)(Point2D.directionTo(position.posX, position.posY, waypoint.posX, waypoint.posY) + 16));
          return;
        }
      }
    }
  }
  // nearest[team][1] holds the slot of the team's player nearest the ball; that player becomes the
  // chaser.
  if(cGame.nearestReady && (cGame.ball.action != 2) && (this.slot == cGame.nearest[team][1]))
  {
    if(team == cGame.humanSide)
    {
      // On the human's team, control moves to this player by swapping the manual flags with
      // cGame.currentPlayer and returning; a player already under keys in arcade mode falls
      // through.
      if(manual != 0)
      {
        cGame.currentPlayer.manual = 1;
        cGame.currentPlayer = this;
        manual = 0;
        return;
      }
      else
      {
        if(!cGame.arcadeControl)
        {
          cGame.currentPlayer.manual = 1;
          cGame.currentPlayer = this;
          manual = 0;
          return;
        }
      }
    }
    if(cGame.carrier != null)
    {
      // Against an opposing carrier the chaser heads for the ball. A computer chaser dashes (40 +
      // facing) once within four ball widths and closer than the other team's nearest distance.
      if((cGame.carrier.team != team))
      {
        waypoint = cGame.ball.position;
        distance = (short)(waypoint.distanceTo(position.posX, position.posY));
        if((team != cGame.humanSide) && (distance < (cGame.ball.frameSize.posX << 2)) && (distance < cGame.nearest[(team + 1) % 2][0]))
        {
          setAction((byte)(40 + (action % 8)));
          return;
        }
      }
    }
    else
    {
      // The shared ball position object itself becomes the waypoint, so the chaser follows the
      // ball as it moves.
      waypoint = cGame.ball.position;
      distance = (short)(waypoint.distanceTo(position.posX, position.posY));
    }
  }
  if(waypoint != null)
  {
    // Movement continues while any distance remains, or every tick while cGame.nearestTimer is 0.
    if((distance > 0) || (cGame.nearestTimer == 0))
    {
      byte angle = 0;
      // The chaser runs straight to its waypoint; everyone else aims at it plus the formation
      // shift.
      if(engaged)
        angle = moveTowardPoint(waypoint.posX, waypoint.posY);
      else
        angle = moveTowardPoint(waypoint.posX + cGame.formationShiftX, waypoint.posY + cGame.formationShiftY);
      if(angle != -1)
      {
        // angle + 8 is the running action for that facing, requested only when it differs from the
        // current one.
        if(action != (byte)(angle + 8))
          turnTo((byte)(angle + 8));
        return;
      }
      else
      {
        // An arrived player that updateTargeting found in view turns, while standing, to face the
        // ball; a result of -1 falls back to facing 0.
        if(swapAxes == 1)
        { 
          angle = Point2D.directionTo(position.posX, position.posY, cGame.ball.position.posX, cGame.ball.position.posY);
          if(angle == -1)
            angle = 0;
          if(action != angle)
            turnTo(angle);
        }
      }
    }
  }
}

private void pickUp(boolean load_max)
{
  // With a carrier, the ball is taken only from an opponent, or from anyone when load_max is set
  // (keeper catches), and never while the ball is in the charged hold (action 2). The old carrier
  // goes to the lost-ball action 24 + facing.
  if (cGame.carrier != null)
  {
    //take the ball from an opponent (or when forced)
    if(((cGame.carrier.team != team) || (load_max)) && (cGame.ball.action != 2))
    {
      cGame.carrier.linked = null;
      cGame.carrier.setAction((byte)(24 + (cGame.carrier.action % 8)));
      cGame.shotPower = 0;
      linked = cGame.ball;
      // load_max puts the ball into action 2, which blocks tackles and steals until a throw sets
      // action 0.
      if(load_max)
        linked.setAction((byte)2);
      else
        linked.setAction((byte)1);
      // The new holder's ball cannot be picked up for 20 ball ticks, and the taking side becomes
      // the restart side.
      linked.waitTimer = 20;
      cGame.carrier = this;
      cGame.restartSide = team;
      cooldown = 0;
      // The holder's label is shown as a message for 10 units of cGame.messageShown.
      cGame.message = new String(label);
      cGame.messageShown = 10;
    }
  }
  else
  {
    // A loose ball is taken unconditionally; only in this case does control switch to the new
    // carrier on the human's team.
    linked = cGame.ball;
    if(load_max == true)
      linked.setAction((byte)2);
    else
      linked.setAction((byte)1);
    linked.waitTimer = 20;
    cGame.carrier = this;
    cGame.restartSide = team;
    cooldown = 0;
    //the player takes control of the new carrier
    if(cGame.humanSide == team)
    {
      cGame.currentPlayer.manual = 1;
      cGame.currentPlayer = this;
      manual = 0;
    }
    cGame.message = new String(label);
    cGame.messageShown = 10;
  }
}

/**
 * Performs targeting-related updates for the current object.
 */
private int updateTargeting(boolean lockTarget)
{
  // While cGame.nearestTimer runs after the ball has peaked, only the slot at nearest[team][1]
  // stays engaged. A new chaser replaces cGame.chasers[team], and the old one is disengaged and
  // sent back to its formation point.
  if(cGame.nearestTimer > 0)
  {
    engaged = false;
    if((slot == cGame.nearest[team][1]) && (cGame.ball.action != 2))
    {
      engaged = true;
      if(cGame.chasers[team].slot != slot)
      {
        cGame.chasers[team].engaged = false;
        cGame.chasers[team].blocked = false;
        cGame.chasers[team].waypoint = cGame.world.formationPoint(cGame.chasers[team].team, cGame.chasers[team].spawnZone, cGame.chasers[team].slot);
        cGame.chasers[team].distance = (short)(cGame.chasers[team].waypoint.distanceTo(cGame.chasers[team].position.posX, cGame.chasers[team].position.posY));
      }
      cGame.chasers[team] = this;
    }
  }
  //record the closest player of the team to the ball
  if(engaged && (cGame.ball.turnTimer > 0))
  {
    distToTarget = (short)cGame.ball.position.distanceTo(position.posX, position.posY);
    if(distToTarget < cGame.nearest[team][0])
    {
      cGame.nearest[team][0] = distToTarget;
      cGame.nearest[team][2] = cGame.nearest[team][1];
      cGame.nearest[team][1] = (short)slot;
    }
  }
  // With no timer running, every unengaged player competes, and so does the chaser when the ball
  // is on the ground.
  if((cGame.nearestTimer == 0) && ((engaged == false) || (cGame.ball.turnTimer <= 0)))
  {
    distToTarget = (short)cGame.ball.position.distanceTo(position.posX, position.posY);
    if(distToTarget < cGame.nearest[team][0])
    {
      cGame.nearest[team][0] = distToTarget;
      cGame.nearest[team][2] = cGame.nearest[team][1];
      cGame.nearest[team][1] = (short)slot;
    }
  }
  // swapAxes is reused as the in-view flag read by chooseTarget.
  swapAxes = 0;
  if(cGame.isInView(position))
  {
    swapAxes = 1;
    // In-view players are appended to cGame.drawList as slot, y and team, and cGame.drawCount is
    // advanced.
    cGame.drawList[cGame.drawCount][0] = (short)slot;
    cGame.drawList[cGame.drawCount][1] = (short)position.posY;
    cGame.drawList[cGame.drawCount][2] = (short)team;
    cGame.drawCount++;
    //take the ball when close enough
    if((linked == null))
    {
      int thresh = 0;
      // A player picks up the ball within twice the ball's width, or three times while dashing.
      // The ball's waitTimer must be 0 and its height below 16; the last measured distToTarget is
      // used.
      if(phase != 5)
        thresh = cGame.ball.frameSize.posX << 1;
      else
        thresh = cGame.ball.frameSize.posX * 3;
      if(distToTarget < (thresh))
      {
        if((cGame.ball.waitTimer == 0) && (cGame.ball.turnTimer < 16))
          pickUp(false);
      }
    }
  }
  //wait while the cooldown runs
  if((lockTarget) && (cooldown > 0))
  {
    // The freeze returns 1 so the caller skips the rest of its tick; a non-standing player is
    // turned to standing in its facing while frozen.
    cooldown -= cGame.animSpeed;
    if(phase != 0)
      turnTo((byte)(action % 8));
    advanceFrame(true);
    return 1;
  }
  return 0;
}

/**
 * Throws the held ball toward the provided Point2D.
 */
private void throwLinkedToPoint(Point2D pt)
{
  // Throws straight at the point with no receiver search. Only a player (kind 1) returns to its
  // formation point, because a keeper's waypoint is its home point.
  linked.spawnAt(new Point2D(position.posX, position.posY  - (linked.frameSize.posY >> 1)), new Point2D(pt));
  //set waiting before retargeting
  linked.waitTimer = 20;
  linked.computePath();
  linked.setAction((byte)0);
  linked = null;
  cGame.shotPower = 0;
  if(kind == 1)
  {
    waypoint = cGame.world.formationPoint(team, spawnZone, slot);
    distance = 40;
  }
  cGame.carrier = null;
  blocked = false;
  manual = 1;
}

/**
 * Throws the held ball in a direction, toward the nearest object found in range if any.
 */
private void throwLinkedAt(byte pt, short size)
{
  // The ball is placed size units ahead in facing pt, measured from half the thrower's height, and
  // size is also the receiver search radius. A receiver found there gets the 2000 cooldown and the
  // ball.
  placeLinked(linked, pt, position.posX, position.posY - (frameSize.posY >> 1), size);
    cObject target;
    if ((target = cGame.findNearestUnit(slot, team, linked.position, size)) == null)
      linked.spawnAt(new Point2D(position.posX, position.posY - (linked.frameSize.posY >> 1)), new Point2D(linked.position));
    else
    {
      target.cooldown = 2000;
      linked.spawnAt(new Point2D(position.posX, position.posY - (linked.frameSize.posY >> 1)), new Point2D(target.position));
    }
  //set waiting before retargeting
  linked.waitTimer = 20;
  linked.computePath();
  linked.setAction((byte)0);
  linked = null;
  cGame.shotPower = 0;
  waypoint = cGame.world.formationPoint(team, spawnZone, slot);
  distance = 40;
  cGame.carrier = null;
  blocked = false;
  manual = 1;
}

/**
 * Initializes a keeper with its slot, team, control flag, label and speed.
 */
final void setupMoving(byte slot, byte team, byte manual, String label, FloatInt dist)
{
  // Used for keepers and for resetting them on their home point. Unlike setup it keeps the given
  // manual flag and computes the faster dive steps.
  this.slot = slot;
  if((label != null) && (label.length() > 0))
    this.label = new String(label);
  this.team = team;
  this.manual = manual;

  if(this.posX == null)
    this.posX = new FloatInt(position.posX);
  else
  {
    this.posX.mantissa = position.posX;
    this.posX.exponent = 0;
  }
  if(this.posY == null)
    this.posY = new FloatInt(position.posY);
  else
  {
    this.posY.mantissa = position.posY;
    this.posY.exponent = 0;
  }

  if (dist != null)
  {
    if (stepX == null)
      stepX = new FloatInt(dist);
    else
      stepX.set(dist);
    if (stepY == null)
      stepY = new FloatInt(dist);
    else
      stepY.set(dist);
    // As in setup, the vertical step is halved to match the field's perspective.
    stepY.divide(FloatInt.TWO);
    rangeX = (byte)stepX.toInt();
    rangeY = (byte)stepY.toInt();
    if (altStepX == null)
      altStepX = new FloatInt(stepX);
    else
      altStepX.set(stepX);
    // altStepX and altStepY become stepX and stepY scaled by FloatInt(12,-1), used for the faster
    // dive.
    altStepX.multiply(new FloatInt(12, -1));
    if (altStepY == null)
      altStepY = new FloatInt(stepY);
    else
      altStepY.set(stepY);
    altStepY.multiply(new FloatInt(12, -1));
  }

  // Clearing the cooldown keeps the keeper from carrying a freeze over.
  cooldown = 0;
  if(action == -1)
    setAction((byte)1);
}

/**
 * Moves a keeper diagonally: direction 0 adds both steps and 4 subtracts them; side true uses the
 * normal steps and false the dive steps. Other directions leave the interpolators unchanged.
 */
private void moveStep(int direction, boolean side)
{
  switch (direction)
  {
    case 0:
      if (side)
      {
        posX.add(stepX);
        posY.add(stepY);
      }
      else
      {
        posX.add(altStepX);
        posY.add(altStepY);
      }
      break;
    case 4:
      if (side)
      {
        posX.subtract(stepX);
        posY.subtract(stepY);
      }
      else
      {
        posX.subtract(altStepX);
        posY.subtract(altStepY);
      }
      break;
  }
  position.setPosition(posX.toInt(), posY.toInt());
  // A step that leaves the keeper more than half a tile width from its home x is undone, e.g. 16
  // for 32-wide tiles. distance keeps the value measured before the undo.
  distance = (short)Math.abs(position.posX - waypoint.posX);
  //undo the step when too far from the waypoint
  if(distance > (cGame.world.tileWidth >> 1))
  {
    switch (direction)
    {
      case 0:
        if (side)
        {
          posX.subtract(stepX);
          posY.subtract(stepY);
        }
        else
        {
          posX.subtract(altStepX);
          posY.subtract(altStepY);
        }
        break;
      case 4:
        if (side)
        {
          posX.add(stepX);
          posY.add(stepY);
        }
        else
        {
          posX.add(altStepX);
          posY.add(altStepY);
        }
        break;
    }
    position.setPosition(posX.toInt(), posY.toInt());
  }
}

final void refreshNearby(boolean finalize)
{
  // Catching needs the ball's wait to be over or a flight in progress, and its height below 36.
  if((cGame.ball.waitTimer == 0) || (cGame.ball.pathTimer != null))
   if(cGame.ball.turnTimer < 36)
      {
        //catch the ball when close enough
        distToTarget = (short)cGame.ball.position.distanceTo(position.posX, position.posY);
        // A distance below 29 catches with pickUp(true), which may take the ball from any carrier,
        // teammates included, unless it is in the charged hold.
        if(distToTarget < 29)
        {
          pickUp(true);
        }
        if(linked != null)
        {
          // finalize switches straight to holding (action 0); a dive passes false and picks the
          // action itself when it ends.
          if(finalize)
            setAction((byte)0);
          //send both chasing players back to their home positions
          for(int i = 0; i < 2; i++)
          {
            cGame.chasers[i].engaged = false;
              cGame.chasers[i].waypoint = cGame.world.formationPoint(cGame.chasers[i].team, cGame.chasers[i].spawnZone, cGame.chasers[i].slot);
            cGame.chasers[i].distance = (short)(cGame.chasers[i].waypoint.distanceTo(cGame.chasers[i].position.posX, cGame.chasers[i].position.posY));
            cGame.chasers[i].manual = 1;
          }
        }
      }
}

}
