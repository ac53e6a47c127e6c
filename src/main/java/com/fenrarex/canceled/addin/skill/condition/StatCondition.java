package com.fenrarex.canceled.addin.skill.condition;

import com.fenrarex.engine.util.Collision;
import com.fenrarex.canceled.game.script.ConditionBase;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

/**
 * Record: short id, byte stat, byte op, int value. Compares the actor's stat (GameActor.getStat)
 * against value.
 */
public class StatCondition extends ConditionBase {

    private byte stat;
    private byte op;
    private int value;

    @Override
    public void load(DataInputStream ds) throws Exception {
        id = ds.readShort();
        stat = ds.readByte();
        op = ds.readByte();
        value = ds.readInt();
    }

    @Override
    protected boolean matches(GameActor context) {
        return Collision.compare(context.getStat(stat), op, value);
    }
}
