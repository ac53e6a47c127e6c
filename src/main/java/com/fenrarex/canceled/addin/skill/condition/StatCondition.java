/*
 * Feeds CompareCondition with one actor stat from GameActor.getStat, chosen by a single byte.
 */
package com.fenrarex.canceled.addin.skill.condition;

import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

/**
 * Record: short id, byte stat, byte op, int value. Compares the actor's stat (GameActor.getStat)
 * against value.
 */
public class StatCondition extends CompareCondition {

    private byte stat;

    @Override
    protected void readOperand(DataInputStream ds) throws Exception {
        // The stat is a single byte, unlike the short operands of the other comparison conditions.
        stat = ds.readByte();
    }

    @Override
    protected int valueOf(GameActor context) {
        return context.getStat(stat);
    }
}
