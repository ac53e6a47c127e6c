/*
 * Compares the actor's getStat entry at a stored slot against an integer threshold through
 * Collision.compare, using an op code read from the stream.
 */
package com.fenrarex.canceled.condition;

import com.fenrarex.engine.util.Collision;
import com.fenrarex.canceled.game.script.ConditionBase;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

/**
 * 单位指定索引数值判定
 */

public class IndexValueCondition extends ConditionBase {
    private byte slot;

    private byte op;

    private int threshold;

    @Override
    public void load(DataInputStream ds) throws Exception {
        // Eight bytes: short id, byte slot, byte op, int threshold; slot is a signed byte, so
        // stream values above 127 arrive negative.
        id = ds.readShort();
        slot = ds.readByte();
        op = ds.readByte();
        threshold = ds.readInt();
    }

    @Override
    protected boolean matches(GameActor context) {
        return Collision.compare(context.getStat(slot), op, threshold);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
