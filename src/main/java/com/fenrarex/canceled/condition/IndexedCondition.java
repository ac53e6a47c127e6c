/*
 * Compares the actor's properties element at a stored index with an integer threshold via
 * Collision.compare. An index outside that array throws ArrayIndexOutOfBoundsException.
 */
package com.fenrarex.canceled.condition;

import com.fenrarex.engine.util.Collision;
import com.fenrarex.canceled.game.script.ConditionBase;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

/**
 * 索引属性数值判定
 */

public class IndexedCondition extends ConditionBase {

    private byte index;
    private byte op;
    private int threshold;

    @Override
    public void load(DataInputStream ds) throws Exception {
        // Eight bytes: short id, byte index, byte op, int threshold.
        id = ds.readShort();
        index = ds.readByte();
        op = ds.readByte();
        threshold = ds.readInt();
    }

    @Override
    protected boolean matches(GameActor context) {
        return Collision.compare(context.properties[index], op, threshold);
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
