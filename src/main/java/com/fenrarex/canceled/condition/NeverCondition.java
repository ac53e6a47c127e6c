/*
 * Always reports false: evaluate skips prepare and matches entirely, and load reads no bytes, so
 * the next record starts right away.
 */
package com.fenrarex.canceled.condition;

import com.fenrarex.canceled.game.script.CompositeCondition;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

/**
 * <p>Description:永远为假的判定</p>
 */

public class NeverCondition extends CompositeCondition {

    //重载evaluate而不是matches，直接返回假
    @Override
    public boolean evaluate(GameActor context) {
        return false;
    }

    @Override
    public void load(DataInputStream ds) throws Exception {
    }

}
