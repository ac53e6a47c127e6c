/*
 * Passes the actor's group count, an op code and a stored integer to Collision.compare and returns
 * its answer, with no expected flag to invert it.
 */
package com.fenrarex.canceled.condition;

import com.fenrarex.engine.util.Collision;
import com.fenrarex.canceled.game.script.ConditionBase;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

/**
 * 集合单位数量判定。
 */

public class CountCondition extends ConditionBase {

    private byte op;
    private int value;

    @Override
    protected boolean matches(GameActor context) {
        return Collision.compare(context.getGroupCount(), op, value);
    }

    @Override
    public void load(DataInputStream ds) throws Exception {
        // Seven bytes: short id, byte op, int value.
        id = ds.readShort();

        op = ds.readByte();
        value = ds.readInt();
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
