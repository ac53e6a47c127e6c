/*
 * Tests whether the actor's current state, from getState, equals a state id read from the record,
 * with an expected flag to invert the answer.
 */
package com.fenrarex.canceled.addin.skill.condition;

import com.fenrarex.canceled.game.script.ConditionBase;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

/**
 * Record: short id, short state, bool expected. Holds when whether the actor is in that state (the
 * action it performs, baseInfo[9]) equals expected.
 */
public class SkillCondition extends ConditionBase {

    private short state;
    private boolean expected;

    @Override
    public void load(DataInputStream ds) throws Exception {
        id = ds.readShort();
        state = ds.readShort();
        expected = ds.readBoolean();
    }

    @Override
    protected boolean matches(GameActor context) {
        // Example: state 5 with expected false holds for every actor whose getState is not 5.
        return (context.getState() == state) == expected;
    }
}
