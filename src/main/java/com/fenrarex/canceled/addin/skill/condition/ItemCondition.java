package com.fenrarex.canceled.addin.skill.condition;

import com.fenrarex.engine.util.Collision;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.game.script.ConditionBase;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

/**
 * Record: short id, short goods, byte op, int value. Compares the count of the goods (game data)
 * against value; the actor is not consulted.
 */
public class ItemCondition extends ConditionBase {

    private short goods;
    private byte op;
    private int value;

    @Override
    public void load(DataInputStream ds) throws Exception {
        id = ds.readShort();
        goods = ds.readShort();
        op = ds.readByte();
        value = ds.readInt();
    }

    @Override
    protected boolean matches(GameActor context) {
        return Collision.compare(Platform.resetForLoad().getGameDataAddin().getGoods(goods).getCount(), op, value);
    }
}
