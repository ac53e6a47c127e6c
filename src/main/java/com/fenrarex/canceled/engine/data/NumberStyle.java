/*
 * Reads a count, then for each kind a short effect id wrapped in a SkillSlot and two short arrays.
 * The three arrays run in parallel, so one kind index selects the effect, offset and frame table
 * that belong together.
 */
package com.fenrarex.canceled.engine.data;

import com.fenrarex.canceled.game.data.SkillSlot;
import com.fenrarex.engine.util.Collision;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * How a unit's floating numbers look, chosen by baseInfo[27]: for each kind of number the effect
 * id, the offset {x, y} and the rise of the number per frame.
 */
public class NumberStyle {
    private final SkillSlot[] effects;
    private final short[][] offsets;
    private final short[][] frames;

    public NumberStyle(DataInputStream in) throws IOException {
        // The count is a signed byte. The getters accept kinds 0 to n-1 and throw for any other
        // index.
        int n = in.readByte();
        effects = new SkillSlot[n];
        offsets = new short[n][];
        frames = new short[n][];
        for (int i = 0; i < n; i++) {
            effects[i] = new SkillSlot(in.readShort());
            // The two arrays are read per kind, interleaved with the effect id, so the stream
            // alternates id, offset array, frame array.
            offsets[i] = Collision.readShorts(in);
            frames[i] = Collision.readShorts(in);
        }
    }

    public SkillSlot getEffect(int kind) {
        return effects[kind];
    }

    public short[] getOffset(int kind) {
        return offsets[kind];
    }

    public short[] getFrames(int kind) {
        return frames[kind];
    }
}
