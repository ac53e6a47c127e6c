/*
 * Checks an actor's status bits through GameActor.checkStatus and turns the answer into pass or
 * fail by comparing it with an expected flag read from the record.
 */
package com.fenrarex.canceled.addin.skill.condition;

import com.fenrarex.canceled.game.script.ConditionBase;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

/**
 * Record: short id, int status, bool expected. Holds when whether the actor has the status bits (set
 * by buffs and hits) equals expected.
 */
public class BuffCondition extends ConditionBase {

    private int status;
    private boolean expected;

    @Override
    public void load(DataInputStream ds) throws Exception {
        id = ds.readShort();
        status = ds.readInt();
        expected = ds.readBoolean();
    }

    @Override
    protected boolean matches(GameActor context) {
        // With expected false the condition holds exactly when checkStatus reports false, so one
        // class covers both the presence and the absence of a status.
        return context.checkStatus(status) == expected;
    }
}
