/*
 * Plays one position in a pack's animations. indices[0] is the current frame in a sequence and
 * indices[1] counts update calls spent on it, while image tracks are driven by an ImageAnimator
 * and a float clock. updateFrame moves the position forward, fires frame triggers on the pack's
 * sounds, and lets a FrameListener see each triggered frame and lengthen or shorten its delay. The
 * draw methods then render the frame at indices[0], first installing this pack's tables as the
 * shared SpritePart tables.
 */
package com.fenrarex.canceled.animation;

import com.fenrarex.canceled.sprite.SpritePart;
import com.fenrarex.canceled.sprite.SpriteTable;
import com.fenrarex.core.lifecycle.Updatable;
import com.fenrarex.transfer.graphics.AnimatedImage;
import com.fenrarex.transfer.graphics.ImageAnimator;
import com.fenrarex.transfer.graphics.Canvas;
import com.fenrarex.transfer.platform.SoundPlayer;

public class AnimationPlayer implements Updatable {
    /**
     * Slot 0 holds the frame index and slot 1 the calls waited on that frame. After dispose it is
     * null, which makes updateFrame return -1 and isPlaying return false.
     */
    private short[] indices = new short[2];
    /**
     * Set when an advance lands on the last frame, and cleared at the start of every updateFrame.
     */
    private boolean atLast;
    private ImageAnimator renderer;
    private SpriteTable[] tables;
    private SoundPlayer[] sounds;
    private AnimatedImage resource;
    /**
     * Set when an advance runs past the last frame; the next updateFrame then restarts at frame 0.
     */
    private boolean reachedEnd;
    // An image track's played time, in frames: each drawTimed advances it by speed.
    private float time, speed = 1;

    /**
     * The arrays are taken once by reference, so slots the pack fills later appear here, but these
     * fields stay set after the pack's dispose nulls its own.
     */
    public AnimationPlayer(AnimationPack pack) {
        this.tables = pack.getTables();
        this.sounds = pack.getSounds();
    }

    @Override
    public void dispose() {
        indices = null;
        tables = null;
        sounds = null;
        if (renderer != null) {
            renderer.dispose();
            renderer = null;
        }
    }

    public short[] getIndices() {
        return indices;
    }

    public void reset() {
        indices[0] = 0;
        indices[1] = 0;
        this.reachedEnd = false;
        this.atLast = false;
    }
    
    /**
     * Moves the position to the last frame as a side effect, so the next draw shows it; an empty
     * sequence gives index -1 and throws.
     */
    public ActionCommand getLastFrame(FrameSequence seq) {
        ActionCommand[] cmds = seq.getFrames();
        indices[0] = (short)(cmds.length - 1);
        return cmds[indices[0]];
    }

    /**
     * Builds a new animator only when a different resource instance is passed, disposing the old
     * one; passing the same instance keeps the running animator.
     */
    public void setResource(AnimatedImage resource) {
        if (this.resource != resource) {
            if (this.renderer != null)
                this.renderer.dispose();
            this.renderer = new ImageAnimator(resource.getFrameData());
            this.renderer.start();
            this.resource = resource;
        }
    }

    /**
     * Advances the clock by speed on every call, so three calls at speed 1 give time 3. The
     * resource then updates the animator made by setResource, which is null until setResource
     * runs.
     */
    public void drawTimed(AnimatedImage resource, int frame, boolean flip) {
        time += speed;
        resource.update(renderer, frame, time, flip);
    }

    public void drawResource(Canvas canvas, AnimatedImage res, int renderOffX, int renderOffY, boolean flip, float scale, float alpha) {
        res.draw(canvas, renderer, renderOffX, renderOffY, flip, scale, alpha);
    }

    public int update(FrameSequence seq, FrameListener l) {
        return updateFrame(seq, l, false);
    }
    
    /**
     * Return codes: -1 when there is nothing to play, 4 when immediate (the trigger fires, no
     * timing), 3 while still waiting on this frame, 1 when it advanced, and 2 when it ran past the
     * last frame.
     */
    public int updateFrame(FrameSequence seq, FrameListener l, boolean immediate) {
        if (seq == null || indices == null)
            return -1;
        // A sequence that ran off its end restarts at frame 0 here, so playback loops unless the
        // caller stops after a return of 2.
        if (reachedEnd)
            indices[0] = 0;

        reachedEnd = false;
        atLast = false;
        ActionCommand[] cmds = seq.getFrames();
        if (cmds == null || cmds.length == 0)
            return -1;

        // Resets a position left over from a longer sequence.
        if (indices[0] >= cmds.length)
            indices[0] = 0;

        ActionCommand cmd = cmds[indices[0]];
        // The trigger fires on every call while this frame is current, including the calls that
        // only wait.
        if (cmd.hasTrigger()) {
            cmd.trigger(sounds);
            if (l != null)
                l.onFrame(cmd, immediate);
        }

        if (immediate)
            return 4;

        // The listener's delay is added and the sum is clamped at 0; += on a short narrows the int
        // result back to short.
        short frameDelay = cmd.getDelay();
        if (l != null) {
            frameDelay += l.getFrameDelay(cmd);
            if (frameDelay < 0)
                frameDelay = 0;
        }

        // A frame with delay 2 returns 3 twice (indices[1] becomes 1, then 2) and advances on the
        // third call, so it lasts delay+1 calls. With 3 frames, moving from frame 1 to 2 sets
        // atLast; moving on from 2 gives index 3, which is stepped back to 2 with reachedEnd set.
        if (indices[1] < frameDelay) {
            indices[1]++;
            return 3;
        } else {
            indices[1] = 0;
            indices[0]++;
            // A one-frame sequence counts as being at its last frame on every advance.
            if (indices[0] == (cmds.length - 1) || cmds.length == 1) {
                this.atLast = true;
            }
            if (indices[0] < cmds.length)
                return 1;
            this.reachedEnd = true;
            indices[0]--;
            return 2;
        }
    }
    
    /**
     * For image tracks, index is the frame and immediate is passed on as drawTimed's flip flag.
     * For sequence tracks, index picks the child sequence, and an index outside the children does
     * nothing.
     */
    public void updateTrack(AnimationTrack track, int index, FrameListener l, boolean immediate) {
        switch (track.getKind()) {
            case AnimationTrack.KIND_IMAGE:
                drawTimed(track.getImage(), index, immediate);
                break;
            case AnimationTrack.KIND_SEQUENCE:
                FrameSequence[] children = track.getChildren();
                if (index < 0 || children == null || index >= children.length)
                    return;
                updateFrame(children[index], l, immediate);
                break;
        }
    }

    public void drawTrack(Canvas canvas, AnimationTrack track, int seqIndex, int renderOffX, int renderOffY, boolean flip, float scale, float alpha) {
        switch (track.getKind()) {
            case AnimationTrack.KIND_IMAGE:
                drawResource(canvas, track.getImage(), renderOffX, renderOffY, flip, scale, alpha);
                break;
            case AnimationTrack.KIND_SEQUENCE:
                FrameSequence[] children = track.getChildren();
                if (seqIndex < 0 || children == null || seqIndex >= children.length)
                    return;
                drawSequence(canvas, children[seqIndex], renderOffX, renderOffY, flip, scale, alpha);
                break;
        }
    }

    /**
     * Parts look up their table index in the static SpritePart tables, so this pack's tables are
     * installed before the frame at indices[0] is drawn.
     */
    public void drawSequence(Canvas canvas, FrameSequence seq, int renderOffX, int renderOffY, boolean flip, float scale, float alpha) {
        SpritePart.setTables(tables);
        ActionCommand[] frames = seq.getFrames();
        if (frames == null || indices == null)
            return;
        frames[indices[0]].draw(canvas, renderOffX, renderOffY, flip, scale, alpha);
    }

    public void drawSequenceScaled(Canvas canvas, FrameSequence seq, int renderOffX, int renderOffY, boolean flip, float scaleX, float scaleY, float angle, float pivotX, float pivotY) {
        SpritePart.setTables(tables);
        ActionCommand[] frames = seq.getFrames();
        if (frames == null || indices == null)
            return;
        frames[indices[0]].drawScaled(canvas, renderOffX, renderOffY, flip, scaleX, scaleY, angle, pivotX, pivotY);
    }

    public void drawCurrent(Canvas canvas, FrameSequence seq, int renderOffX, int renderOffY, boolean flip, float scale, float alpha) {
        SpritePart.setTables(tables);
        ActionCommand[] frames = seq.getFrames();
        if (frames == null || indices == null)
            return;
        frames[indices[0]].drawDirect(canvas, renderOffX, renderOffY, flip, scale, alpha);
    }

    /**
     * Draws the frame passed in rather than the current one, so the position is left unchanged.
     */
    public void drawFrameOf(Canvas canvas, ActionCommand cmd, int x, int y, boolean flip, float scale, float rotation) {
        SpritePart.setTables(tables);
        cmd.drawDirect(canvas, x, y, flip, scale, rotation);
    }
    
    public boolean isAtLast() {
        return atLast;
    }
    
    public boolean hasReachedEnd() {
        return this.reachedEnd;
    }

    /**
     * Reads the same flag as hasReachedEnd: it is true only between an overrun and the next
     * updateFrame.
     */
    public boolean isFinished() {
        return this.reachedEnd;
    }

    public boolean isPlaying() {
        return indices != null && !this.reachedEnd;
    }

    /**
     * Returns the frame at the current index without advancing; the index is assumed to be valid
     * for this sequence.
     */
    public ActionCommand currentFrameOf(FrameSequence seq) {
        if (seq == null)
            return null;

        ActionCommand[] frames = seq.getFrames();
        if (frames == null || indices == null)
            return null;

        return frames[indices[0]];
    }
}
