package com.fenrarex.canceled.effects;

import com.fenrarex.canceled.images.TileMap;
import com.fenrarex.canceled.platform.GameEngine;
import com.fenrarex.canceled.platform.Platform;

/**
 * Moves the camera from the current view center to the specified position.
 */
public class MoveAction extends BaseAction {

    private int targetX;
    private int targetY;
    /** The number of steps between here and the target. */
    private int steps;
    /** The distance between "steps". */
    private float stepX;
    private float stepY;
    /** Current camera position. */
    private float posX;
    private float posY;

    /**
     * Sets the target position and number of steps to reach there.
     * @param x Target X
     * @param y Target Y
     * @param steps Number of steps
     */
    public void setTarget(final int x, final int y, final int steps) {
        this.targetX = x;
        this.targetY = y;
        this.steps = steps;
        // Steps are kept at least 1, so the division in onEnter never divides by zero.
        if (this.steps < 1) {
            this.steps = 1;
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();
        this.posX = TileMap.getTargetX() + (TileMap.getViewWidth() >> 1); // Center of the current view.
        this.posY = TileMap.getCameraY() + (TileMap.getViewHeight() >> 1);
        final float deltaX = this.targetX - this.posX;
        final float deltaY = this.targetY - this.posY;
        // For example, a delta of 100 over 4 steps gives 25 per tick.
        this.stepX = deltaX / this.steps;
        this.stepY = deltaY / this.steps;
    }

    @Override
    public void onTick() {
        // After as many ticks as setTarget's steps, the count reaches zero and the next tick
        // switches to scene 1.
        if (this.steps == 0) {
            final GameEngine engine = Platform.getInstance();
            engine.switchToScene(1);
            return;
        }
        this.steps--;
        this.posX += this.stepX;
        this.posY += this.stepY;
        // Position stays a float so fractional steps accumulate, and it is truncated only when
        // handed to the camera.
        this.owner.setCamera((int) this.posX, (int) this.posY);
        this.owner.refreshView();
        this.owner.setDirty(true);
        this.owner.applyChanges();
    }
}
