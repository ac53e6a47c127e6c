/*
 * Effect that reads a buff id, a force flag and two value references, then on apply resolves the
 * references against the source's customData and adds the buff to the target with both results.
 */
package com.fenrarex.canceled.zka.xkmg.effects;

import com.fenrarex.canceled.zka.xkmg.unit.AttributeSource;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

public class AddBuffEffect extends Effect {
    private short buffId;
    private boolean force;
    /**
     * Signed reference: 0 and up is a customData index, below 0 the negated value; -30 gives 30, 3
     * reads customData[3], and a literal 0 cannot be written.
     */
    private int durationRef;
    private short levelRef;

    @Override
    public void read(DataInputStream stream) throws Exception {
        // Stream layout is short, boolean, int, short. Reordering these reads shifts every
        // following field.
        buffId = stream.readShort();
        force = stream.readBoolean();
        durationRef = stream.readInt();
        levelRef = stream.readShort();
    }

    /**
     * attributes is never read; only source's customData and the target are used.
     */
    @Override
    public void apply(GameActor source, AttributeSource attributes, GameActor target) {
        {
            // Non-negative references index the source's custom data, negative ones hold the value negated.
            int duration = durationRef > -1 ? source.customData[durationRef] : -durationRef;
            // The value is narrowed to short. A levelRef of -5 gives 5, and a levelRef of 2
            // takes customData[2] truncated to 16 bits.
            short level = (short) (levelRef > -1 ? source.customData[levelRef] : -levelRef);
            // The effect itself only resolves numbers. The target decides what buffId and force
            // mean.
            target.addBuff(buffId, source, duration, force, level);
        }
    }
}
