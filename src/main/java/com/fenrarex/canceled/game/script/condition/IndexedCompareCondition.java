/*
 * Compares one entry of a stage actor's properties array against an int constant using an operator
 * code. The actor is located by tableIndex in the stage of the actor running the script.
 */
package com.fenrarex.canceled.game.script.condition;

import com.fenrarex.engine.util.Collision;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.game.script.Condition;
import com.fenrarex.canceled.game.script.ExecutionContext;

import java.io.DataInputStream;

public class IndexedCompareCondition extends Condition {
    private short tableIndex;
    private byte arrayIndex;
    private byte operator;
    private int value;

    @Override
    public void read(DataInputStream dis) throws Exception {
        tableIndex = dis.readShort();
        // arrayIndex is a signed byte, so only properties 0 to 127 can be addressed.
        arrayIndex = dis.readByte();
        operator = dis.readByte();
        value = dis.readInt();
    }

    @Override
    public boolean test(ExecutionContext sprite) {
        return Collision.compare(findActor(((GameActor) sprite).getStage(), tableIndex).properties[arrayIndex], operator, value);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
