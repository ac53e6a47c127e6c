/*
 * Tests whether the evaluated actor is the exact object LevelMap reports as its current sprite,
 * with an expected flag to invert the answer. No other actor data is consulted.
 */
package com.fenrarex.canceled.condition;

import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.game.script.ConditionBase;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

/**
 * <p>Description: 当前演示单位判断</p>
 */

public class CurrentActorCondition extends ConditionBase {

    private boolean expected;

    @Override
    protected boolean matches(GameActor context) {
        // Parsed as (current == context) == expected, a reference identity test; expected false
        // matches every actor except the current one.
        return LevelMap.getCurrentSprite() == context == expected;
    }

    @Override
    public void load(DataInputStream ds) throws Exception {
        // Record layout: the short id, then one boolean, in this order.
        id = ds.readShort();
        expected = ds.readBoolean();
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
