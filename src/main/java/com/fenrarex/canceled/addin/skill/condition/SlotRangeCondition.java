/*
 * Tests whether one custom data slot of the actor lies between two bounds read from the record.
 */
package com.fenrarex.canceled.addin.skill.condition;

import com.fenrarex.canceled.game.script.ConditionBase;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

/**
 * Record: short id, short index, int min, int max. Holds when the actor's custom data slot lies
 * between min and max, both included.
 */
public class SlotRangeCondition extends ConditionBase {

    private short index;
    private int min;
    private int max;

    @Override
    public void load(DataInputStream ds) throws Exception {
        id = ds.readShort();
        index = ds.readShort();
        min = ds.readInt();
        max = ds.readInt();
    }

    @Override
    protected boolean matches(GameActor context) {
        int v = context.getCustomData(index);
        // Example: min 3 and max 5 hold for slot values 3, 4 and 5. If min exceeds max, no value
        // passes. There is no expected flag, so the test cannot be inverted.
        return v >= min && v <= max;
    }
}
