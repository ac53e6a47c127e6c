/*
 * Tests whether two actor indices resolve, through findActor on the running actor's stage, to the
 * very same actor object.
 */
package com.fenrarex.canceled.game.script.condition;

import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.game.script.Condition;
import com.fenrarex.canceled.game.script.ExecutionContext;

import java.io.DataInputStream;

/**
 * 指定一个比较值
 */
public class PairCondition extends Condition {
    private short indexA;
    private short indexB;

    @Override
    public void read(DataInputStream dis) throws Exception {
        indexA = dis.readShort();
        // One byte between the two indices is read and discarded. It must still be consumed so
        // that indexB and any later stream data stay aligned.
        dis.readByte();
        indexB = dis.readShort();
    }

    @Override
    public boolean test(ExecutionContext sprite) {
        LevelMap stage = ((GameActor) sprite).getStage();
        // Object identity decides the result, not equals.
        return isSameActor(findActor(stage, indexA), findActor(stage, indexB));
    }

    @Override
    public String toString() {
        return super.toString();
    }

    // Holds when both ids name the same actor (e.g. -1, the running actor, and an object index).
    private boolean isSameActor(GameActor first, GameActor second) {
        return first == second;
    }
}
