package com.fenrarex.canceled.addin.skill.condition;

import com.fenrarex.engine.util.Collision;
import com.fenrarex.canceled.game.script.ConditionBase;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

/**
 * Record: short id, short index, byte op, int value. Compares the actor's custom data slot against
 * value.
 */
public class SlotCondition extends ConditionBase {

    private short index;
    private byte op;
    private int value;

    @Override
    public void load(DataInputStream ds) throws Exception {
        id = ds.readShort();
        index = ds.readShort();
        op = ds.readByte();
        value = ds.readInt();
    }

    @Override
    protected boolean matches(GameActor context) {
        return Collision.compare(context.getCustomData(index), op, value);
    }
}
