/*
 * Compares a goods count from the game data addin with a constant, using the CompareCondition
 * layout with a single short operand.
 */
package com.fenrarex.canceled.addin.skill.condition;

import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

/**
 * Record: short id, short goods, byte op, int value. Compares the count of the goods (game data)
 * against value; the actor is not consulted.
 */
public class ItemCondition extends CompareCondition {

    private short goods;

    @Override
    protected void readOperand(DataInputStream ds) throws Exception {
        goods = ds.readShort();
    }

    @Override
    protected int valueOf(GameActor context) {
        // The count is looked up fresh on every evaluation. The actor argument is ignored, so the
        // result is the same for every actor at a given moment.
        return Platform.getInstance().getGameDataAddin().getGoods(goods).getCount();
    }
}
