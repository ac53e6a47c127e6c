/*
 * Compares one element of a stage actor's customData array against an int constant using an
 * operator code. The actor is found by tableIndex in the running actor's stage.
 */
package com.fenrarex.canceled.game.script.condition;

import com.fenrarex.engine.util.Collision;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.game.script.Condition;
import com.fenrarex.canceled.game.script.ExecutionContext;

import java.io.DataInputStream;

/**
 * 短数组值条件
 */
public class ShortArrayCondition extends Condition {
    private short tableIndex;
    private short arrayIndex;
    private byte operator;
    private int value;

    @Override
    public void read(DataInputStream dis) throws Exception {
        this.tableIndex = dis.readShort();
        // arrayIndex is a short here, unlike the byte-indexed conditions, so indices up to 32767
        // can be addressed.
        this.arrayIndex = dis.readShort();
        this.operator = dis.readByte();
        this.value = dis.readInt();
    }

    @Override
    public boolean test(ExecutionContext sprite) {
        return Collision.compare(findActor(((GameActor) sprite).getStage(), tableIndex)
                .customData[arrayIndex], operator, value);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
