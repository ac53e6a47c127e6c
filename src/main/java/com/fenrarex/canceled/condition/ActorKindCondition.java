/*
 * Matches an actor whose kind, held in baseInfo[0], equals a byte read from the condition record
 * after the id.
 */
package com.fenrarex.canceled.condition;

import com.fenrarex.canceled.game.script.ConditionBase;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

public class ActorKindCondition extends ConditionBase {
    /**
     * The value compared with baseInfo[0] in matches.
     */
    private byte expected;

    @Override
    protected boolean matches(GameActor context) {
        // expected is widened from a signed byte, so only kinds -128..127 can match.
        return context.baseInfo[0] == expected;
    }

    @Override
    public void load(DataInputStream ds) throws Exception {
        id = ds.readShort();
        // Record layout: the short id, then this single byte, and nothing else.
        expected = ds.readByte();
    }
}
