/*
 * Compares the value getInfo returns for a byte index against a short threshold with
 * Collision.compare and returns that answer unchanged.
 */
package com.fenrarex.canceled.condition;

import com.fenrarex.engine.util.Collision;
import com.fenrarex.canceled.game.script.ConditionBase;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

/**
 * <p>Description: 数值比较条件</p>
 */

public class ValueCondition extends ConditionBase {

    private byte index;
    private byte op;
    /**
     * Widened to int when passed to Collision.compare.
     */
    private short threshold;

    @Override
    public void load(DataInputStream ds) throws Exception {
        // Six bytes: short id, byte index, byte op, short threshold.
        id = ds.readShort();
        index = ds.readByte();
        op = ds.readByte();
        threshold = ds.readShort();
    }

    @Override
    protected boolean matches(GameActor context) {
        // The first argument to getInfo is always 0; threshold only spans -32768..32767.
        return Collision.compare(context.getInfo(0, index), op, threshold);
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
