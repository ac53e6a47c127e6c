/*
 * Reads two lookup triples and one operator byte. test resolves both triples against the running
 * actor's stage and hands the two values to Collision.compare. Both sides always go through a
 * lookup, so a literal threshold cannot be expressed here; CalculatedCompareCondition covers that
 * case.
 */
package com.fenrarex.canceled.game.script.condition;

import com.fenrarex.engine.util.Collision;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.game.script.Condition;
import com.fenrarex.canceled.game.script.ExecutionContext;

import java.io.DataInputStream;

/**
 * Like CalculatedCompareCondition without the arithmetic step and third operand. Both sides are always
 * resolved from the stage, and value1 is compared with value2 directly by op.
 */
public class ValueCompareCondition extends Condition {
    //Value2
    private short id2;
    private byte type2;
    private short operand2;
    //Value1
    private short id;
    private byte type;
    private short operand;
    //operator
    private byte op;

    /**
     * There are no mode flags, so every record is a fixed eleven bytes.
     */
    @Override
    public void read(DataInputStream dis) throws Exception {
        id = dis.readShort();
        type = dis.readByte();
        operand = dis.readShort();
        // The operator sits between the two triples in the stream, even though its field is
        // declared after them.
        op = dis.readByte();

        id2 = dis.readShort();
        type2 = dis.readByte();
        operand2 = dis.readShort();

    }

    @Override
    public boolean test(ExecutionContext sprite) {
        LevelMap stage = ((GameActor) sprite).getStage();

        // Either side gives -1 for an unknown type before the comparison.
        int value1 = resolveValue(stage, id, type, operand);
        int value2 = resolveValue(stage, id2, type2, operand2);
        return Collision.compare(value1, op, value2);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
