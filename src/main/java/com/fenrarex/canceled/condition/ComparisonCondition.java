/*
 * Evaluates a condition by passing either an actor's customData entry or a stored constant, with
 * an op code, to Collision.test. It then checks that answer against an expected flag.
 */
package com.fenrarex.canceled.condition;

import com.fenrarex.engine.util.Collision;
import com.fenrarex.canceled.game.script.ConditionBase;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

/**
 * 开关状态测试/比较测试
 */

public class ComparisonCondition extends ConditionBase {

    private boolean useSlot;

    private short slot;

    private short constant;

    /**
     * 关系比较码
     */
    private short op;

    /**
     * Compared with the Collision.test answer, so false inverts the outcome.
     */
    private boolean expected;

    @Override
    public void load(DataInputStream ds) throws Exception {
        // The record is ten bytes in this order, with the slot-choice flag read before the id.
        useSlot = ds.readBoolean();
        id = ds.readShort();
        slot = ds.readShort();
        constant = ds.readShort();
        op = ds.readShort();
        expected = ds.readBoolean();
    }

    @Override
    protected boolean matches(GameActor context) {
        return Collision.test(useSlot ? context.customData[slot] : constant, op)
                == expected;
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
