/*
 * Holds one sequence of ActionCommand frames read from a track's stream, together with the total
 * number of update calls those frames take. read reads a short count and then lets each frame read
 * itself in stream order.
 */
package com.fenrarex.canceled.animation;

import java.io.DataInputStream;

public class FrameSequence extends Frame {
    private AnimationTrack owner;
    private ActionCommand[] frames;
    private int frameLength;

    protected FrameSequence(AnimationTrack owner) {
        this.owner = owner;
    }

    public ActionCommand[] getFrames() {
        return frames;
    }

    public int getFrameLength() {
        return frameLength;
    }

    @Override
    public void dispose() {
        for (int i = 0; i < frames.length; i++)
            frames[i].dispose();
        frames = null;
        owner = null;
    }

    protected FrameSequence read(DataInputStream in, AnimationPack pack) throws Exception {
        setPack(pack);
        
        frameLength = 0;
        short size = in.readShort();
        frames = new ActionCommand[size];

        for (int i = 0; i < size; i++) {
            ActionCommand frame = new ActionCommand(this);
            frames[i] = frame.read(in, pack);
            // In AnimationPlayer a frame lasts its delay plus one update call, leaving listener
            // adjustments aside, so delays 0 and 2 give 1 + 3 = 4.
            frameLength += frame.getDelay() + 1;
        }

        return this;
    }
}
