package com.fenrarex.canceled.game.script.condition;

import com.fenrarex.engine.util.Collision;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.game.script.Condition;
import com.fenrarex.canceled.game.script.ExecutionContext;

import java.io.DataInputStream;

/**
 * Like DualRangeCondition without the arithmetic step and third operand. Both sides are always
 * resolved from the stage, and value1 is compared with value2 directly by op.
 */
public class DualSlotCondition extends Condition {
    // Range-A
    private short rangeMinA;
    private byte rangeTypeA;
    private short rangeMaxA;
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
        op = dis.readByte();

        rangeMinA = dis.readShort();
        rangeTypeA = dis.readByte();
        rangeMaxA = dis.readShort();

    }

    @Override
    public boolean test(ExecutionContext sprite) {
        LevelMap stage = ((GameActor) sprite).getStage();

        int value1 = resolveValue(stage, id, type, operand);
        int value2 = resolveValue(stage, rangeMinA, rangeTypeA, rangeMaxA);
        return Collision.compare(value1, op, value2);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
