package com.fenrarex.canceled.addin.skill.condition;

import com.fenrarex.engine.util.Collision;
import com.fenrarex.canceled.game.script.ConditionBase;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

/**
 * Record: short id, short property, byte op, int value. Compares the property with its table bonus
 * (getValue) against value.
 */
public class PropertyCondition extends ConditionBase {

    private short property;
    private byte op;
    private int value;

    @Override
    public void load(DataInputStream ds) throws Exception {
        id = ds.readShort();
        property = ds.readShort();
        op = ds.readByte();
        value = ds.readInt();
    }

    @Override
    protected boolean matches(GameActor context) {
        return Collision.compare(context.getValue(property), op, value);
    }
}
