package com.fenrarex.canceled.game.script.condition;

import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.game.script.Condition;
import com.fenrarex.canceled.game.script.ExecutionContext;

import java.io.DataInputStream;

public class RangeValueCondition extends Condition {
    private short rangeIndex;
    private short expectedValue;

    @Override
    public void read(DataInputStream dis) throws Exception {
        rangeIndex = dis.readShort();
        expectedValue = dis.readShort();
        // This trailing byte is unused but must still be read so the next record starts at the
        // right offset.
        dis.readByte();
    }

    @Override
    public boolean test(ExecutionContext sprite) {
        // Compares the state id of the actor found by rangeIndex.
        return findActor(((GameActor) sprite).getStage(), rangeIndex).getState() == expectedValue;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
