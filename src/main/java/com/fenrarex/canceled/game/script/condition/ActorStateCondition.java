/*
 * Reads a short actor index and an expected state id. test passes when the actor that the index
 * resolves to on the context's stage is in exactly that state.
 */
package com.fenrarex.canceled.game.script.condition;

import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.game.script.Condition;
import com.fenrarex.canceled.game.script.ExecutionContext;

import java.io.DataInputStream;

public class ActorStateCondition extends Condition {
    private short tableIndex;
    private short expectedState;

    @Override
    public void read(DataInputStream dis) throws Exception {
        tableIndex = dis.readShort();
        expectedState = dis.readShort();
        // This trailing byte is unused but must still be read so the next record starts at the
        // right offset.
        dis.readByte();
    }

    @Override
    public boolean test(ExecutionContext sprite) {
        // Compares the state id of the actor found by tableIndex.
        return findActor(((GameActor) sprite).getStage(), tableIndex).getState() == expectedState;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
