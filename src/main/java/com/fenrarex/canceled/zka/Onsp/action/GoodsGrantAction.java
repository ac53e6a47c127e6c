/*
 * Script action that adds count units of one goods item to the inventory returned by
 * LevelMap.getCurrentSprite, after skipping a leading short in its record.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.zka.xkmg.unit.PlayerInventory;

/**
 * 物品添加
 */
public class GoodsGrantAction extends Action {
    private short goodsId;
    private short count;
    
    @Override
    public void load(DataInputStream dis) throws Exception {
        dis.readShort(); // unused
        goodsId = dis.readShort();
        count = dis.readShort();
    }
    
    @Override
    public byte execute(ExecutionContext gc) {
        // gc is not used; the inventory is taken from the static LevelMap lookup instead.
        PlayerInventory inventory = LevelMap.getCurrentSprite();
        inventory.addGoods(goodsId, count);
        return 0;
    }
    
    @Override
    public String toString() {
        return super.toString();
    }
}
