/*
 * Checks whether two actors lie within a square box of each other. The other actor is resolved
 * from its id, falling back to the tested actor, and each coordinate difference must be at most
 * range.
 */
package com.fenrarex.canceled.addin.skill.condition;

import com.fenrarex.canceled.game.script.ConditionBase;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

/**
 * Record: short id, short other, short range, bool expected. Holds when whether the other actor (an
 * actor id; -1 the tested actor itself) is within range on both axes equals expected.
 */
public class RangeCondition extends ConditionBase {

    private short other;
    private short range;
    private boolean expected;

    @Override
    public void load(DataInputStream ds) throws Exception {
        id = ds.readShort();
        other = ds.readShort();
        range = ds.readShort();
        expected = ds.readBoolean();
    }

    @Override
    protected boolean matches(GameActor context) {
        GameActor o = resolveContext(context, other);
        // On a null resolution the actor is compared with itself, so both differences are 0 and
        // the distance test passes for any range of 0 or more.
        if (o == null) {
            o = context;
        }
        // Example: other at (10, 5), actor at (14, 2), range 4 gives differences 4 and 3, both at
        // most 4, so the test is true. With range 3 it is false.
        return (Math.abs(o.getX() - context.getX()) <= range && Math.abs(o.getY() - context.getY()) <= range) == expected;
    }
}
