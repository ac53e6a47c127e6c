/*
 * Checks how many of one goods item the current player holds by comparing the item's count to an
 * operand with an operator code. The goods come from gameData by index, and ownership is confirmed
 * through the inventory from LevelMap.getCurrentSprite before any comparison.
 */
package com.fenrarex.canceled.game.script.condition;

import com.fenrarex.engine.util.Collision;
import com.fenrarex.canceled.core.data.Goods;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.zka.xkmg.unit.PlayerInventory;
import com.fenrarex.canceled.game.script.Condition;
import com.fenrarex.canceled.game.script.ExecutionContext;

import java.io.DataInputStream;

/**
 * 物品数量条件
 */
public class GoodsCountCondition extends Condition {
    private short goodsIndex;
    private byte operator;
    private short operand;

    @Override
    public void read(DataInputStream dis) throws Exception {
        goodsIndex = dis.readShort();
        operator = dis.readByte();
        operand = dis.readShort();
    }

    @Override
    public boolean test(ExecutionContext sprite) {
        // The inventory comes from LevelMap's current sprite rather than from the actor passed in
        // as the context.
        PlayerInventory playerInventory = LevelMap.getCurrentSprite();
        Goods goods = (Goods) gameData.getGoodsDatas()[goodsIndex];
        // The count is compared only when hasGoods returns true; otherwise the result is false
        // whatever the operator.
        if (playerInventory.hasGoods(goods)) {
            return Collision.compare(goods.getCount(), operator, operand);
        }
        return false;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
