/*
 * Supplies CompareCondition's operand as one entry of the actor's info, chosen by a category byte
 * and an index.
 */
package com.fenrarex.canceled.addin.skill.condition;

import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

/**
 * Record: short id, byte kind, short index, byte op, int value. Compares the actor's info of that
 * category (GameActor.getInfo) against value.
 */
public class AttributeCondition extends CompareCondition {

    private byte kind;
    private short index;

    @Override
    protected void readOperand(DataInputStream ds) throws Exception {
        // CompareCondition.load calls this between the id and the operator, so kind must be read
        // before index.
        kind = ds.readByte();
        index = ds.readShort();
    }

    @Override
    protected int valueOf(GameActor context) {
        return context.getInfo(kind, index);
    }
}
