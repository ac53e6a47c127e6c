/*
 * Asks a ConditionEvaluator whether a map-event trigger of a given event kind fires for the actor,
 * and compares the answer with an expected flag.
 */
package com.fenrarex.canceled.addin.skill.condition;

import com.fenrarex.canceled.game.script.trigger.ConditionEvaluator;
import com.fenrarex.canceled.game.script.ConditionBase;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

/**
 * Record: short id, byte event, bool expected. Holds when whether the map-event trigger fires for
 * the actor (ConditionEvaluator: 0 the player is on it, 1 confirm pressed on it, 4 always, 5 the
 * player is off it) equals expected.
 */
public class TriggerCondition extends ConditionBase {

    /**
     * One evaluator is shared by every instance of this class, so any state it keeps is shared as
     * well.
     */
    private static final ConditionEvaluator TRIGGERS = new ConditionEvaluator();
    private byte event;
    private boolean expected;

    @Override
    public void load(DataInputStream ds) throws Exception {
        id = ds.readShort();
        event = ds.readByte();
        expected = ds.readBoolean();
    }

    @Override
    protected boolean matches(GameActor context) {
        // The event byte is passed on as read. Expected false turns the test around, for example
        // event 4 with false never holds if event 4 always fires.
        return TRIGGERS.isTriggered(event, context) == expected;
    }
}
