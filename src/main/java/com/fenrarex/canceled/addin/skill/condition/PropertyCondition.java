/*
 * Feeds CompareCondition with the actor's property value as returned by GameActor.getValue.
 */
package com.fenrarex.canceled.addin.skill.condition;

import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

/**
 * Record: short id, short property, byte op, int value. Compares the property with its table bonus
 * (getValue) against value.
 */
public class PropertyCondition extends CompareCondition {

    private short property;

    @Override
    protected void readOperand(DataInputStream ds) throws Exception {
        // The only operand byte pair sits between the id and the operator.
        property = ds.readShort();
    }

    @Override
    protected int valueOf(GameActor context) {
        return context.getValue(property);
    }
}
