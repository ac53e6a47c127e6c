/*
 * Drives a unit's animation from its own properties: properties[0] is the frame value that
 * frameTarget eases toward and properties[1] is a frame index. setAnimation loads the data and an
 * AnimationPlayer and resets the easing state. draw advances that state once per call and paints
 * only while animMode is 0, and dispose frees the player.
 */
package com.fenrarex.canceled.zka.xkmg.unit;

import com.fenrarex.canceled.animation.AnimationPlayer;
import com.fenrarex.canceled.map.GameWorld;
import com.fenrarex.canceled.core.data.AnimationData;
import com.fenrarex.transfer.graphics.Canvas;

public abstract class AnimatedUnit extends GameActor {
    private AnimationData animation;
    /**
     * At 2 nothing is drawn. setAnimation copies the data's type here, and draw switches it to 1
     * once the loops run out.
     */
    protected byte animMode = 2;
    private float frameStep;
    private int frameTarget;
    private int lastFrame;
    protected short loopCount;
    private short frameTimer;
    private AnimationPlayer animationState;
    protected AnimatedUnit(GameWorld world) {
        super(world);
    }

    protected void setAnimation(AnimationData data) {
        animation = data;
        if (animation != null) {
            this.animMode = animation.getType();
            // A resource id of -1 keeps any existing player instead of building a new one.
            if (animation.getResourceId() != -1) {
                if (animationState != null) {
                    animationState.dispose();
                    animationState = null;
                }
                animationState = new AnimationPlayer(animation.getResource());
            }
            this.frameTimer = 0;
            this.frameStep = 0.0f;
            this.loopCount = 0;
            // Both start at the current frame, so the first draw sees no drop and computes no
            // step.
            this.lastFrame = this.frameTarget = this.properties[0];
        } else {
            this.animMode = 2;
        }
    }

    protected void resetFrameTarget() {
        this.frameTarget = this.properties[0];
    }

    @Override
    public void draw(Canvas canvas, int cameraX, int cameraY) {
        super.draw(canvas, cameraX, cameraY);
        int frame = this.properties[0];
        int frameIdx = this.properties[1];
        boolean useAnim = this.animation != null && this.animation.getTrack() != null;
        if (useAnim) {
            // A drop in properties[0] since the last draw restarts the easing. With frameTarget
            // 100, frame 60 and duration 8, frameStep is 5.0.
            if (this.lastFrame > frame) {
                this.frameTimer = 0;
                this.loopCount = 0;
                short duration = this.animation.getDuration();
                if (duration > 0) {
                    this.frameStep = ((float) (this.frameTarget - frame)) / ((float) duration);
                }
            }
            short loopLimit = this.animation.getLoopLimit();
            // For type 1 with a non-negative limit, one loop is counted per draw. Past the limit
            // animMode is set to 1, which stops drawing.
            if (this.animation.getType() == 1 && loopLimit > -1) {
                if (this.loopCount < loopLimit) {
                    this.loopCount++;
                } else {
                    this.animMode = 1;
                }
            }
            if (this.frameStep == 0.0f) {
                this.frameTarget = frame;
            } else if (this.frameTimer < this.animation.getFrameDelay()) {
                this.frameTimer++;
            } else {
                this.frameTarget = (int) (this.frameTarget - this.frameStep);
                if (this.frameStep > 0.0f && this.frameTarget <= frame) {
                    this.frameTarget = frame;
                    this.frameStep = 0.0f;
                }
            }
        }
        if (this.animMode == 0) {
            if (useAnim) {
                int baseX = this.baseInfo[7];
                int baseY = this.baseInfo[8];
                int drawX = baseX - cameraX;
                int drawY = (baseY - cameraY) - this.animation.getOffsetY();
                this.animation.drawStatic(canvas, this.animationState, drawX, drawY);
                this.animation.drawAt(canvas, this.animationState, drawX, drawY, this.frameTarget, frameIdx);
                this.animation.drawLoop(canvas, this.animationState, drawX, drawY, frame, frameIdx);
                this.animation.drawEnd(canvas, this.animationState, drawX, drawY);
            } else {
                this.animation.drawUnit(canvas, this, cameraX, cameraY);
            }
        }
        // Saved so the next call can check for a drop.
        this.lastFrame = frame;
    }

    @Override
    public void dispose() {
        super.dispose();
        if (this.animationState != null) {
            this.animationState.dispose();
            this.animationState = null;
        }
        this.animation = null;
    }
}
