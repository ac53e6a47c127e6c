/*
 * A reusable slot. prepare clears the playback state, and the setters load layer, frames, offset
 * and origin. start sets the number and position and marks the slot active, then draw is called
 * once per frame until isFinished. stop, finish and release all end it; only stop checks the
 * effect id.
 */
package com.fenrarex.canceled.engine.data;

import com.fenrarex.transfer.graphics.Canvas;

/**
 * One of a unit's effect slots: a floating number (damage, heal, combo count...) shown for the
 * frames of its effect. Each drawn frame rises it by that frame's entry of frames (no frames:
 * it stands still for 30 frames). Started at x/y -32768 it follows the unit, otherwise it stays
 * at that map position.
 */
public class SkillEntry {
    private static final int DEFAULT_FRAMES = 30;
    private boolean active;
    private int value;
    private short effectId;
    private short x;
    private short y;
    private short offsetX;
    private short offsetY;
    private short originX;
    private short originY;
    private byte layer;
    private short[] frames;
    private int frame;
    private int rise;

    /**
     * Keeps value, position, offset and origin and resets only the counters, layer and frames, so
     * setFrames must follow prepare, not precede it.
     */
    public void prepare() {
        active = false;
        frame = 0;
        rise = 0;
        layer = 0;
        frames = null;
    }

    public void setLayer(byte layer) {
        this.layer = layer;
    }

    public void setFrames(short[] frames) {
        this.frames = frames;
    }

    public void setOffset(short x, short y) {
        offsetX = x;
        offsetY = y;
    }

    public void start(int value, short effectId, short x, short y) {
        this.value = value;
        this.effectId = effectId;
        this.x = x;
        this.y = y;
        active = true;
    }

    public boolean isActive() {
        return active;
    }

    /** true when this slot showed the effect and is now stopped */
    public boolean stop(short effectId) {
        // Returns false without any change when the slot is inactive or shows another effect, so a
        // caller can try every slot with one id.
        if (!active || this.effectId != effectId) {
            return false;
        }
        active = false;
        return true;
    }

    public boolean hasAction(short effectId) {
        return active && this.effectId == effectId;
    }

    /** the camera position, for slots that stay at a map position */
    public void setOrigin(short x, short y) {
        originX = x;
        originY = y;
    }

    public void draw(Canvas g, int localX, int localY, boolean mirror) {
        // -32768 is the minimum short value, used here as the follow marker. A fixed x of 100 with
        // originX 40 is drawn at 60.
        int baseX = x == -32768 ? localX : x - originX;
        int baseY = y == -32768 ? localY : y - originY;
        if (frames != null && frame < frames.length) {
            // Frames past the end of the table add nothing. For example, frames {3, 2} give a rise
            // of 3, then 5, and it then stays at 5.
            rise += frames[frame];
        }
        // draw never reads active, so frame advances on every call.
        frame++;
        g.setColor(layer == 0 ? 0xffffffff : 0xffffff00);
        // Mirroring flips only the horizontal offset. rise is subtracted, so the number climbs up
        // the screen.
        g.drawString(String.valueOf(value), baseX + (mirror ? -offsetX : offsetX), baseY + offsetY - rise, 17);
    }

    public boolean isFinished() {
        // Counts draw calls: with no frames table the slot finishes after 30 draws, with a table
        // of length 4 after 4.
        return frame >= (frames != null ? frames.length : DEFAULT_FRAMES);
    }

    public void finish() {
        active = false;
    }

    /**
     * Unlike finish, this also drops the frames reference.
     */
    public void release() {
        active = false;
        frames = null;
    }
}
