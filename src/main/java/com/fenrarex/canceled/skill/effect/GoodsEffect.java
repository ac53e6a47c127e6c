/*
 * Changes how many of one goods or equipment item the current inventory holds. run fetches the
 * inventory from LevelMap.getCurrentSprite and turns mode into a signed delta. Kind 0 passes the
 * delta to addGoods and kind 1 to addEquipment; any other kind does nothing. For goods, mode 0
 * adds baseValue and 1 sets the total to baseValue. Mode 2 sets the total to a random value, 3
 * adds one and 5 removes one, each drawn from baseValue through maxValue. Mode 4 removes
 * baseValue.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.canceled.core.data.Goods;
import com.fenrarex.canceled.game.goods.GoodsData;
import com.fenrarex.canceled.game.script.SkillAction;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.zka.xkmg.unit.PlayerInventory;
import com.fenrarex.engine.data.DataLoadable;

import java.io.DataInputStream;

/**
 * 操作物品，修改当前背包中的物品/装备数目
 */
public class GoodsEffect extends SkillAction implements DataLoadable {

    private byte kind;
    private short goodsId;
    private byte mode;
    private int baseValue;
    private int maxValue;

    @Override
    public void load(DataInputStream stream) throws Exception {
        kind = stream.readByte();
        goodsId = stream.readShort();
        mode = stream.readByte();
        baseValue = stream.readInt();
        maxValue = stream.readInt();
    }

    @Override
    public void attach(GameActor actor) {
        super.attach(actor);
    }

    @Override
    public int run(GameActor actor) {
        PlayerInventory inventory = LevelMap.getCurrentSprite();
        switch (kind) {
            case 0: {
                GoodsData[] goodsDatas = gameData.getGoodsDatas();
                // When there is no goods table, nothing happens at all, not even a zero addGoods
                // call.
                if (goodsDatas != null) {
                    // goodsId indexes the table directly, and the entry is cast to Goods to read
                    // its current count.
                    Goods goods = (Goods) goodsDatas[goodsId];
                    int count = 0;
                    switch (mode) {
                        case 0: {
                            count = baseValue;
                            break;
                        }
                        case 1: {
                            // The delta brings the total to baseValue: with 3 held and base 10 it
                            // adds 7, and with 12 held it adds -2.
                            count = baseValue - goods.getCount();
                            break;
                        }
                        case 2: {
                            int l = baseValue;
                            int h = maxValue;
                            // This gives an integer from l through h: for l 2 and h 5, 4 times
                            // random plus 2 lies in [2, 6) and truncates to 2, 3, 4 or 5.
                            int x = (int) ((h - (l - 1)) * Math.random() + l);
                            // The current count is subtracted so that the item ends at x rather
                            // than gaining x.
                            count = x - goods.getCount();
                            break;
                        }
                        case 3: {
                            int l = baseValue;
                            int h = maxValue;
                            count = (int) ((h - (l - 1)) * Math.random() + l);
                            break;
                        }
                        case 4: {
                            count = 0 - baseValue;
                            break;
                        }
                        case 5: {
                            int l = baseValue;
                            int h = maxValue;
                            count = 0 - (int) ((h - (l - 1))
                                    * Math.random() + l);
                            break;
                        }
                    }
                    // For an unknown mode, count stays 0 and addGoods is still called, with a zero
                    // delta.
                    inventory.addGoods(goodsId, count);
                }
                break;
            }
            case 1: {
                int count = 0;
                // Equipment has no target-total modes; modes 1, 2 or unknown add 0.
                switch (mode) {
                    case 0: {
                        count = baseValue;
                        break;
                    }
                    case 3: {
                        count = (int) ((maxValue - (baseValue - 1)) * Math.random() + baseValue);
                        break;
                    }
                    case 4: {
                        count = -baseValue;
                        break;
                    }
                    case 5: {
                        int l = baseValue;
                        int h = maxValue;
                        count = 0 - (int) ((h - (l - 1))
                                * Math.random() + l);
                        break;
                    }
                }
                // As with goods, an unmatched mode still calls addEquipment, with 0.
                inventory.addEquipment(goodsId, count);
                break;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
