/*
 * Turns an action command into an effect on a level map or on the platform's render addin, chosen
 * by the command's type code. Subclasses supply the base position and mirroring through MoveBase,
 * and they implement refresh. The screen position is the base position minus a tile-map origin,
 * and it is the starting point for the actor and scene moves started on the render addin. The stop
 * commands act only when the addin already holds the matching move object.
 */
package com.fenrarex.canceled.engine.map.motion;

import com.fenrarex.canceled.animation.ActionCommand;
import com.fenrarex.canceled.images.TileMap;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.addin.render.RenderAddin;
import com.fenrarex.canceled.platform.Platform;

public abstract class ActionHandler extends MoveBase
{
    
    /**
     * The result is the base X minus (target X + accumulated X - offset X). For example, base 300,
     * target 100, accumulated 20 and offset 8 give 300 - 112 = 188. The cast narrows the result to
     * short, so values outside the short range wrap.
     */
    public final short getScreenX() {
        return (short)(this.getBaseX() - (TileMap.getTargetX() + TileMap.getAccumulatedX() - TileMap.getOffsetX()));
    }
    
    /**
     * Same conversion on the vertical axis, using the camera Y where getScreenX uses the target X.
     */
    public final short getScreenY() {
        return (short)(this.getBaseY() - (TileMap.getCameraY() + TileMap.getAccumulatedY() - TileMap.getOffsetY()));
    }
    
    public abstract void refresh();
    
    public void handleCommand(final LevelMap levelMap, final ActionCommand actionCommand) {
        // A type code with no case here, such as 2, is ignored.
        switch (actionCommand.getType()) {
            case 3: {
                this.applyCommand(levelMap, actionCommand);
                break;
            }
            case 5: {
                this.flushCommands(levelMap);
                break;
            }
            case 4: {
                this.refresh();
                break;
            }
            // Type 1 does three things in order: it clears the map's redraw flags, stops the actor
            // move, then stops the scene move.
            case 1: {
                this.runAllActions(levelMap);
                break;
            }
            case 6: {
                this.moveActorBy(actionCommand);
                break;
            }
            case 7: {
                this.stopActorMoving();
                break;
            }
            case 8: {
                this.moveSceneActorBy(actionCommand);
                break;
            }
            case 9: {
                this.stopSceneMovement();
                break;
            }
        }
    }
    
    private void runAllActions(final LevelMap levelMap) {
        this.flushCommands(levelMap);
        this.stopActorMoving();
        this.stopSceneMovement();
    }
    
    /**
     * Passes the command's shake type, distance, repeat count and frame count straight to the
     * level map.
     */
    private void applyCommand(final LevelMap levelMap, final ActionCommand actionCommand) {
        levelMap.executeCommand(actionCommand.getShakeType(), actionCommand.getShakeDistance(), actionCommand.getShakeRepeat(), actionCommand.getShakeFrames());
    }
    
    private void flushCommands(final LevelMap levelMap) {
        levelMap.clearRedrawFlags();
    }
    
    private RenderAddin getRenderAddin() {
        return Platform.getInstance().getRenderAddin();
    }
    
    // The horizontal offset is negated for mirrored movers.
    private void moveActorBy(final ActionCommand actionCommand) {
        // The scale arrives in tenths, so 15 becomes 1.5f. The target is the screen position plus
        // the command offset: screen X 188 with offset 12 gives 200, or 176 when mirrored.
        this.getRenderAddin().startActorMove(this.getScreenX() + (this.isMirrored() ? ((short)(-actionCommand.getOffsetX())) : actionCommand.getOffsetX()), this.getScreenY() + actionCommand.getOffsetY(), actionCommand.getScaleTenths() / 10.0f);
    }
    
    private void stopActorMoving() {
        // If no move was started, there is nothing to stop. Each getRenderAddin call goes through
        // Platform.getInstance() again.
        if (this.getRenderAddin().actorMove != null) {
            this.getRenderAddin().actorMove.setRunning(false);
        }
    }
    
    private void moveSceneActorBy(final ActionCommand actionCommand) {
        // Same target and scale arithmetic as moveActorBy, but it starts the render addin's scene
        // move.
        this.getRenderAddin().startSceneMove(this.getScreenX() + (this.isMirrored() ? ((short)(-actionCommand.getOffsetX())) : actionCommand.getOffsetX()), this.getScreenY() + actionCommand.getOffsetY(), actionCommand.getScaleTenths() / 10.0f);
    }
    
    private void stopSceneMovement() {
        // As in stopActorMoving, nothing happens when no scene move exists.
        if (this.getRenderAddin().sceneMove != null) {
            this.getRenderAddin().sceneMove.setRunning(false);
        }
    }
}
