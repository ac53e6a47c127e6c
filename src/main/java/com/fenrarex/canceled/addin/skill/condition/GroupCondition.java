/*
 * Tests whether the evaluated actor shares a group with another actor, resolved from an id through
 * resolveContext, and compares the result with an expected flag.
 */
package com.fenrarex.canceled.addin.skill.condition;

import com.fenrarex.canceled.game.script.ConditionBase;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

/**
 * Record: short id, short other, bool expected. Holds when whether the actor is in the same group
 * as the other actor (an actor id; -1 the tested actor itself) equals expected.
 */
public class GroupCondition extends ConditionBase {

    private short other;
    private boolean expected;

    @Override
    public void load(DataInputStream ds) throws Exception {
        id = ds.readShort();
        other = ds.readShort();
        expected = ds.readBoolean();
    }

    @Override
    protected boolean matches(GameActor context) {
        GameActor o = resolveContext(context, other);
        // When resolveContext yields null, the actor is tested against itself rather than passing
        // a null reference to isSameGroup.
        return context.isSameGroup(o == null ? context : o) == expected;
    }
}
