/*
 * Tests whether the actor counts as a target of an attacker resolved from an id, in a targeting
 * mode read from the record, and compares the answer with an expected flag.
 */
package com.fenrarex.canceled.addin.skill.condition;

import com.fenrarex.canceled.game.script.ConditionBase;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

/**
 * Record: short id, short attacker, byte mode, bool expected. Holds when whether the actor is a
 * target of the attacker (an actor id; -1 the tested actor itself) in that mode (GameActor.isTarget:
 * 0 other groups, 1 same group, 2 self, 3 same group but self, 4 anyone, 5 self or other groups,
 * 6 anyone but self) equals expected.
 */
public class UnitCondition extends ConditionBase {

    private short attacker;
    private byte mode;
    private boolean expected;

    @Override
    public void load(DataInputStream ds) throws Exception {
        id = ds.readShort();
        attacker = ds.readShort();
        mode = ds.readByte();
        expected = ds.readBoolean();
    }

    @Override
    protected boolean matches(GameActor context) {
        GameActor a = resolveContext(context, attacker);
        // When resolveContext yields null, the actor is passed as its own attacker, so the mode is
        // judged against itself instead of against a null reference.
        return context.isTarget(a == null ? context : a, mode) == expected;
    }
}
