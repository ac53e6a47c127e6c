package com.fenrarex.canceled.game.script.condition;

import com.fenrarex.engine.util.Collision;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.game.script.Condition;
import com.fenrarex.canceled.game.script.ExecutionContext;

import java.io.DataInputStream;

/**
 * Evaluates (value1 op value2) compared with value3. Each value is either resolved from the stage
 * or taken as a literal int.
 */
public class DualRangeCondition extends Condition {
    // Range-A
    private short rangeMinA;
    private byte rangeTypeA;
    private short rangeMaxA;
    // Range-B
    private short rangeMinB;
    private byte rangeTypeB;
    private short rangeMaxB;
    // Custom Value-A
    private int constantA;
    //Value1
    private short id1;
    private byte type1;
    private short operand1;
    //operator
    private byte op;
    private byte comparison;
    // 模式位
    private boolean useRangeA;
    private boolean useRangeB;
    // Custom Value-B
    private int constantB;

    @Override
    public void read(DataInputStream dis) throws Exception {
        id1 = dis.readShort();
        type1 = dis.readByte();
        operand1 = dis.readShort();
        op = dis.readByte();
        // Each flag selects the wire form of its operand. True reads short, byte, short (five
        // bytes); false reads one int (four bytes). Reads must follow stream order, not field
        // order.
        useRangeA = dis.readBoolean();
        if (useRangeA) {
            rangeMinA = dis.readShort();
            rangeTypeA = dis.readByte();
            rangeMaxA = dis.readShort();
        } else {
            constantA = dis.readInt();
        }
        comparison = dis.readByte();
        useRangeB = dis.readBoolean();
        if (useRangeB) {
            rangeMinB = dis.readShort();
            rangeTypeB = dis.readByte();
            rangeMaxB = dis.readShort();
        } else {
            constantB = dis.readInt();
        }
    }

    @Override
    public boolean test(ExecutionContext sprite) {
        LevelMap stage = ((GameActor) sprite).getStage();

        int value1 = resolveValue(stage, id1, type1, operand1);
        int value2 = useRangeA ? resolveValue(stage, rangeMinA, rangeTypeA, rangeMaxA) : constantA;
        int value3 = useRangeB ? resolveValue(stage, rangeMinB, rangeTypeB, rangeMaxB) : constantB;
        // The arithmetic result is computed first, and only that result, not value1, is compared
        // with value3.
        int leftHandSide = Collision.calculate(value1, op, value2);
        return Collision.compare(leftHandSide, comparison, value3);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
