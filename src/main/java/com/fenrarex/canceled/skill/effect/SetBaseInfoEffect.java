/*
 * Reads a target index, an info slot, a mode and two operands, and on apply recomputes that slot
 * of the target's base info. The new value comes from EventOperations.computeValue, fed with the
 * value getInfo(0, slot) returns.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.canceled.event2.EventOperations;
import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.engine.data.DataLoadable;

import java.io.DataInputStream;

public class SetBaseInfoEffect extends TargetedAction implements DataLoadable {

    private byte infoIndex;
    private byte mode;
    private short firstOperand;
    private short secondOperand;

    @Override
    public void readFrom(DataInputStream in) throws Exception{
        // The field order here must match the stream: short, byte, byte, short, short.
        super.targetIndex = in.readShort();
        infoIndex = in.readByte();
        mode = in.readByte();
        firstOperand = in.readShort();
        secondOperand = in.readShort();
    }

    @Override
    protected void apply(GameActor owner, GameActor target) {
        // The slot is read with first argument 0, and that value is the base passed to
        // computeValue alongside the mode and both operands.
        int max = target.getInfo(0, infoIndex);
        // The result is narrowed to a short, so results outside -32768..32767 wrap; 40000 would be
        // stored as -25536.
        short value = (short) EventOperations.computeValue(
                mode, max, firstOperand, secondOperand);
        target.setBaseInfo(infoIndex, value);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
