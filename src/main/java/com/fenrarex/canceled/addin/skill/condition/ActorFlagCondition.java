/*
 * Tests one actor flag through GameActor.checkFlag and compares the answer with an expected truth
 * value read from the record.
 */
package com.fenrarex.canceled.addin.skill.condition;

import com.fenrarex.canceled.game.script.ConditionBase;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

/**
 * Record: short id, int flag, bool expected. Holds when whether the actor has the flag equals
 * expected.
 */
public class ActorFlagCondition extends ConditionBase {

    private int flag;
    private boolean expected;

    @Override
    public void load(DataInputStream ds) throws Exception {
        id = ds.readShort();
        flag = ds.readInt();
        expected = ds.readBoolean();
    }

    @Override
    protected boolean matches(GameActor context) {
        // Comparing with expected lets one class test both having and lacking the flag: expected
        // false holds exactly when checkFlag reports false.
        return context.checkFlag(flag) == expected;
    }
}
