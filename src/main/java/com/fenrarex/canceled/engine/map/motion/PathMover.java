/*
 * Runs a mover through a state machine held in moveMode. Each step builds a candidate position
 * (nextX, nextY, nextHeightOffset) from the base position shifted by a progress value. start sets
 * a countdown in mode 1. When the countdown runs out or fall returns true, the mover goes through
 * mode 2 into mode 3, where progress grows each update up to the tile height. A true fall in mode
 * 3 or 4 leads to mode 5 and then 6, and mode 6 returns to 3 when fall returns false. In mode 0
 * updatePhysics does nothing.
 */
package com.fenrarex.canceled.engine.map.motion;

import com.fenrarex.canceled.images.TileMap;

public abstract class PathMover extends ActionHandler
{
    /**
     * These are rewritten from the base position just before each fall call, shifted by progress
     * along the given direction.
     */
    public short nextHeightOffset;
    public short nextX;
    public short nextY;
    /**
     * Values 0 to 6 as handled in updatePhysics. Mode 0 is idle, and reset returns to it.
     */
    protected byte moveMode;
    /**
     * Starts at 1. Only the value 2 makes moveTowardTarget pass true as fall's third argument.
     */
    protected byte groundState;
    /**
     * A countdown in mode 1, then the distance built up in the later modes, capped at the tile
     * height.
     */
    private float progress;
    
    public PathMover() {
        this.groundState = 1;
    }
    
    /**
     * For example, start(12) with a delta of 5 gives shifts of 7 and then 2. On the third update
     * progress drops below zero, so it is clamped to 0 and the mode becomes 2.
     */
    public void start(final int duration) {
        this.progress = duration;
        this.moveMode = 1;
    }
    
    public void reset() {
        this.progress = 0.0f;
        this.moveMode = 0;
    }
    
    /**
     * Enters mode 6 with zero progress. It sets groundState back to 1, so the next fall call from
     * moveTowardTarget gets false as its third argument.
     */
    public void setReturning() {
        this.progress = 0.0f;
        this.moveMode = 6;
        this.groundState = 1;
    }
    
    public byte getMoveState() {
        return this.moveMode;
    }
    
    public void updatePhysics(final TileMap tileMap, float delta, final byte direction, final byte pathDirection, final boolean useHeight) {
        switch (this.moveMode) {
            case 1: {
                this.advanceStart(delta, direction, pathDirection, useHeight);
                break;
            }
            case 2: {
                this.moveMode = 3;
                break;
            }
            case 3:
            case 4:
            case 6: {
                this.moveTowardTarget(tileMap, delta, direction, pathDirection, useHeight);
                break;
            }
            case 5: {
                this.moveMode = 6;
                break;
            }
        }
    }
    
    /**
     * Progress counts down here. The shift it applies therefore shrinks back toward the base
     * position as the countdown runs.
     */
    private void advanceStart(final float delta, final byte direction, final byte pathDirection, final boolean useHeight) {
        boolean moveOnPath = false;
        this.progress -= delta;
        if (this.progress < 0.0f) {
            this.progress = 0.0f;
            moveOnPath = true;
        }
        else {
            this.nextX = this.getBaseX();
            this.nextY = this.getBaseY();
            this.nextHeightOffset = this.getHeightOffset();
            // Direction 0 adds progress and direction 1 subtracts it, to the height offset when
            // useHeight is set and to Y otherwise. Any other direction keeps the base position.
            switch (direction) {
                case 0: {
                    if (useHeight) {
                        this.nextHeightOffset = (short)(this.nextHeightOffset + this.progress);
                        break;
                    }
                    this.nextY = (short)(this.nextY + this.progress);
                    break;
                }
                case 1: {
                    if (useHeight) {
                        this.nextHeightOffset = (short)(this.nextHeightOffset - this.progress);
                        break;
                    }
                    this.nextY = (short)(this.nextY - this.progress);
                    break;
                }
            }
            // fall gets the remaining countdown and true as its third argument, so a true result
            // ends the countdown early.
            moveOnPath = this.fall(delta, pathDirection, true, this.progress, useHeight);
            if (moveOnPath) {
                // Progress is set to -delta. With a steady delta, the first mode-3 update brings
                // it back to about zero and returns early because its magnitude is under 1.
                this.progress = -delta;
            }
        }
        if (moveOnPath) {
            this.moveMode = 2;
        }
    }
    
    private void moveTowardTarget(final TileMap tileMap, final float delta, final byte direction, final byte pathDirection, final boolean useHeight) {
        // With useHeight set, a height offset of 0 stops all movement in states 3, 4 and 6.
        if (useHeight && this.nextHeightOffset == 0) {
            return;
        }
        this.progress += delta;
        final short tileHeight = tileMap.getTileHeight();
        // Progress is capped at the tile height, for example 16 for a tile height of 16. Below the
        // cap, a magnitude under 1 skips the update, so nothing is recomputed until at least one
        // whole unit has built up.
        if (this.progress > tileHeight) {
            this.progress = (float)tileHeight;
        }
        else if (Math.abs(this.progress) < 1.0f) {
            return;
        }
        this.nextX = this.getBaseX();
        this.nextY = this.getBaseY();
        this.nextHeightOffset = this.getHeightOffset();
        // The signs are the reverse of advanceStart: direction 0 subtracts progress and direction
        // 1 adds it.
        switch (direction) {
            case 0: {
                if (useHeight) {
                    this.nextHeightOffset = (short)(this.nextHeightOffset - this.progress);
                    break;
                }
                this.nextY = (short)(this.nextY - this.progress);
                break;
            }
            case 1: {
                if (useHeight) {
                    this.nextHeightOffset = (short)(this.nextHeightOffset + this.progress);
                    break;
                }
                this.nextY = (short)(this.nextY + this.progress);
                break;
            }
        }
        // When fall returns true, progress resets. Mode 3 or 4 moves to 5, while mode 6 stays 6.
        // When fall returns false in mode 6, the mover goes back to 3.
        if (this.fall(delta, pathDirection, this.groundState == 2, this.progress, useHeight)) {
            this.progress = 0.0f;
            if (this.moveMode != 6) {
                this.moveMode = 5;
                return;
            }
        }
        else if (this.moveMode == 6) {
            this.moveMode = 3;
            return;
        }
        // Only a mode-3 update whose fall returned false reaches here still in mode 3. Mode 4 then
        // repeats until fall returns true.
        if (this.moveMode == 3) {
            this.moveMode = 4;
        }
    }
    
    /**
     * The subclass decides whether the candidate position ends the current phase. A true result
     * moves the state machine forward as described in the callers.
     */
    public abstract boolean fall(final float delta, final byte mode, final boolean gravRotation, final float progress, final boolean instant);
    
    public abstract short getHeightOffset();
}
