/*
 * Shares the record layout and the comparison step among conditions that differ only in the value
 * they test. load reads the id, hands the operand bytes to the subclass, then reads the operator
 * and the constant. matches asks the subclass for the actor's current value and lets
 * Collision.compare apply the operator.
 */
package com.fenrarex.canceled.addin.skill.condition;

import com.fenrarex.engine.util.Collision;
import com.fenrarex.canceled.game.script.ConditionBase;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

/**
 * Record: short id, the operand (readOperand), byte op, int value. Compares the operand's value
 * for the actor (valueOf) against value.
 */
public abstract class CompareCondition extends ConditionBase {

    private byte op;
    private int value;

    @Override
    public void load(DataInputStream ds) throws Exception {
        id = ds.readShort();
        // Subclasses must read exactly their operand bytes here, because reading more or fewer
        // shifts op and value.
        readOperand(ds);
        op = ds.readByte();
        value = ds.readInt();
    }

    protected abstract void readOperand(DataInputStream ds) throws Exception;

    protected abstract int valueOf(GameActor context);

    @Override
    protected boolean matches(GameActor context) {
        // The op byte is passed on unchanged, so Collision.compare alone defines what each
        // operator means.
        return Collision.compare(valueOf(context), op, value);
    }
}
