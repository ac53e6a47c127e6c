/*
 * Loads a target index, a bit position and an on/off switch from a data stream, then, when applied
 * through TargetedAction, sets or clears that single bit in the target actor's group value.
 * readFrom has to run first, since apply uses only the fields it fills.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.canceled.event2.EventOperations;
import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.engine.data.DataLoadable;

import java.io.DataInputStream;

public class BitFlagEffect extends TargetedAction implements DataLoadable {

    private byte bitIndex;
    private boolean enable;

    @Override
    public void readFrom(DataInputStream in) throws Exception{
        // The reads must follow the stream layout exactly: a short target index, then a byte, then
        // a boolean.
        super.targetIndex = in.readShort();
        bitIndex = in.readByte();
        enable = in.readBoolean();
    }

    @Override
    protected void apply(GameActor owner, GameActor target) {
        // Builds a one-bit mask, so bitIndex 3 gives 8 (binary 1000); Java uses only the low five
        // bits of the shift count, so 33 acts like 1.
        int flags = 1 << bitIndex;
        if(enable) {
            target.setGroup(
                    EventOperations.setBits(target.getGroup(), flags)
                );
        } else {
            target.setGroup(
                    EventOperations.clearBits(target.getGroup(), flags)
                );
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
