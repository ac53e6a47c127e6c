/*
 * Reads a record whose length depends on two mode flags. For each of the second and third operands
 * it keeps either the lookup triple or the literal. test resolves all three operands against the
 * running actor's stage and then combines them through Collision. Fields that read leaves unset
 * are never used, because test checks the same flags. A record takes 17 bytes with both literals
 * and 19 with both lookups.
 */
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
public class CalculatedCompareCondition extends Condition {
    // Value-A
    private short idA;
    private byte typeA;
    private short operandA;
    // Value-B
    private short idB;
    private byte typeB;
    private short operandB;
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
    private boolean resolveA;
    private boolean resolveB;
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
        resolveA = dis.readBoolean();
        if (resolveA) {
            idA = dis.readShort();
            typeA = dis.readByte();
            operandA = dis.readShort();
        } else {
            constantA = dis.readInt();
        }
        // The comparison byte sits between the two operand blocks, so its offset shifts by one
        // byte depending on the first flag.
        comparison = dis.readByte();
        resolveB = dis.readBoolean();
        if (resolveB) {
            idB = dis.readShort();
            typeB = dis.readByte();
            operandB = dis.readShort();
        } else {
            constantB = dis.readInt();
        }
    }

    @Override
    public boolean test(ExecutionContext sprite) {
        LevelMap stage = ((GameActor) sprite).getStage();

        int value1 = resolveValue(stage, id1, type1, operand1);
        // Example: with resolveA false and constantA 10, value2 is 10 and no lookup happens. With
        // resolveA true, idA, typeA and operandA are resolved as value1 is, giving -1 for an
        // unknown type.
        int value2 = resolveA ? resolveValue(stage, idA, typeA, operandA) : constantA;
        int value3 = resolveB ? resolveValue(stage, idB, typeB, operandB) : constantB;
        // The arithmetic result is computed first, and only that result, not value1, is compared
        // with value3.
        int leftHandSide = Collision.calculate(value1, op, value2);
        // Collision interprets the op and comparison codes; this class passes them through
        // unchanged.
        return Collision.compare(leftHandSide, comparison, value3);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
