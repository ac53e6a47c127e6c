/*
 * Runs a screen transition on top of normal level-map drawing, chosen by mode. Mode 0 clears
 * before drawing; modes 1 and 2 start the base effect and wait for it; modes 3 and 4 grow or
 * shrink bars from top and bottom; modes 5 and 6 raise or lower the alpha of a full-screen fill.
 * The caller calls setParams and startTransition, then calls stepTransition once per frame until
 * it returns false. Meanwhile render draws the map plus the overlay for the current level.
 */
package com.fenrarex.canceled.map;

import com.fenrarex.canceled.images.TileMap;
import com.fenrarex.transfer.graphics.Canvas;

public class WipeTransition
extends LevelMap {
    /**
     * Bar height in pixels for modes 3 and 4, and fill alpha from 0 to 255 for modes 5 and 6. It
     * carries over from one transition to the next.
     */
    private int level;
    private int frameCount;
    private byte mode;
    private short duration;
    private short speed;

    public WipeTransition(GameWorld world, SaveStateManager saveStateManager) {
        super(world, saveStateManager);
    }

    public void setParams(byte mode, short speed, short duration) {
        this.mode = mode;
        this.speed = speed;
        this.duration = duration;
    }

    /**
     * Sets the start state for the current mode. Call it after setParams and before the first
     * stepTransition.
     */
    public void startTransition() {
        this.frameCount = 0;
        switch (this.mode) {
            case 1: {
                this.setEffectParams(1, this.speed, this.duration, (byte)1);
                break;
            }
            case 2: {
                this.setEffectParams(1, this.speed, this.duration, (byte)1);
                break;
            }
            case 3: {
                this.level = 0;
                break;
            }
            case 4: {
                // Keeps any bar height left by an earlier run. Only when none is left does it
                // start at half the view height, where the bars meet.
                if (this.level > 0) break;
                this.level = TileMap.getViewHeight() >> 1;
                break;
            }
            case 5: {
                if (this.level > 0) break;
                this.level = 0;
                break;
            }
            case 6: {
                // Mode 6 always starts at alpha 255 and counts down.
                this.level = 255;
            }
        }
    }

    /**
     * Advances the map and the transition by one frame. Returns true while running, and false once
     * the level reaches its bound or duration frames have passed. A disposed map returns true
     * without updating, and mode 0 finishes on its first step.
     */
    public boolean stepTransition() {
        if (this.isDisposed()) {
            return true;
        }
        this.prepareDraw();
        this.update();
        ++this.frameCount;
        switch (this.mode) {
            case 0: {
                return false;
            }
            case 3: {
                // Example: a view height of 240 gives a maxLevel of 120. At speed 10 the bars meet
                // after 12 steps unless duration is reached first, and any overshoot is clamped.
                int maxLevel = TileMap.getViewHeight() >> 1;
                this.level += this.speed;
                if (this.frameCount >= this.duration || this.level >= maxLevel) {
                    if (this.level > maxLevel) {
                        this.level = maxLevel;
                    }
                    return false;
                }
                break;
            }
            case 4: {
                this.level -= this.speed;
                if (this.frameCount >= this.duration || this.level <= 0) {
                    if (this.level < 0) {
                        this.level = 0;
                    }
                    return false;
                }
                break;
            }
            case 5: {
                this.level += this.speed;
                if (this.frameCount >= this.duration || this.level >= 255) {
                    if (this.level > 255) {
                        this.level = 255;
                    }
                    return false;
                }
                break;
            }
            case 6: {
                this.level -= this.speed;
                if (this.frameCount >= this.duration || this.level <= 0) {
                    if (this.level < 0) {
                        this.level = 0;
                    }
                    return false;
                }
                break;
            }
            case 1: {
                if (this.isEffectDone()) {
                    return false;
                }
                break;
            }
            case 2: {
                if (this.isEffectDone()) {
                    return false;
                }
                break;
            }
        }
        return true;
    }

    @Override
    public void render(Canvas canvas) {
        switch (this.mode) {
            case 0: {
                canvas.clear(-1);
                super.render(canvas);
                break;
            }
            case 3: {
                super.render(canvas);
                canvas.setColor(-16777216);
                int w = TileMap.getViewWidth();
                int h = TileMap.getViewHeight();
                // Two bars of height level, one at the top and one at the bottom. At half the view
                // height they meet and cover the view.
                canvas.fillRect(0, 0, w, this.level);
                canvas.fillRect(0, h - this.level, w, this.level);
                break;
            }
            case 4: {
                super.render(canvas);
                canvas.setColor(-16777216);
                int w = TileMap.getViewWidth();
                int h = TileMap.getViewHeight();
                canvas.fillRect(0, 0, w, this.level);
                canvas.fillRect(0, h - this.level, w, this.level);
                break;
            }
            case 5: 
            case 6: {
                super.render(canvas);
                int w = TileMap.getViewWidth();
                int h = TileMap.getViewHeight();
                // level is the alpha of a fill with zero red, green and blue across the whole
                // view.
                canvas.setArgb(this.level, 0, 0, 0);
                canvas.fillRect(0, 0, w, h);
                break;
            }
            case 1: {
                super.render(canvas);
                break;
            }
            case 2: {
                super.render(canvas);
                break;
            }
            default: {
                super.render(canvas);
            }
        }
    }
}
