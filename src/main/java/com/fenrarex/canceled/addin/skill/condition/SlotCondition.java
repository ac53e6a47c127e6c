/*
 * Feeds CompareCondition with one of the actor's custom data slots, chosen by a short index.
 */
package com.fenrarex.canceled.addin.skill.condition;

import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

/**
 * Record: short id, short index, byte op, int value. Compares the actor's custom data slot against
 * value.
 */
public class SlotCondition extends CompareCondition {

    private short index;

    @Override
    protected void readOperand(DataInputStream ds) throws Exception {
        // A single short operand sits between the id and the operator.
        index = ds.readShort();
    }

    @Override
    protected int valueOf(GameActor context) {
        return context.getCustomData(index);
    }
}
