/*
 * Compares the actor's unifiedCustomData element at a short index with an integer threshold via
 * Collision.compare and returns that answer directly.
 */
package com.fenrarex.canceled.condition;

import com.fenrarex.engine.util.Collision;
import com.fenrarex.canceled.game.script.ConditionBase;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

/**
 * <p>Description: 复式表数值比较</p>
 */

public class TableValueCondition extends ConditionBase {

    private short index;
    private byte op;
    private int threshold;

    @Override
    public void load(DataInputStream ds) throws Exception {
        // Nine bytes: short id, short index, byte op, int threshold; the index is a signed short,
        // so values above 32767 arrive negative.
        id = ds.readShort();
        index = ds.readShort();
        op = ds.readByte();
        threshold = ds.readInt();
    }

    @Override
    protected boolean matches(GameActor context) {
        return Collision.compare(context.unifiedCustomData[index], op, threshold);
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
