/*
 * Changes the player's goods or equipment count when run, whatever actor runs it.
 */
package com.fenrarex.canceled.addin.skill.action;

import com.fenrarex.canceled.game.script.SkillAction;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.zka.xkmg.unit.PlayerInventory;

import java.io.DataInputStream;

/**
 * Record: bool equipment, short id, int count. Adds count (negative: removes) of the goods, or of
 * the equipment, to the player's inventory.
 */
public class InventoryAction extends SkillAction {

    private boolean equipment;
    private short id;
    private int count;

    @Override
    public void load(DataInputStream in) throws Exception {
        // The record is 7 bytes: 1 + 2 + 4.
        equipment = in.readBoolean();
        id = in.readShort();
        count = in.readInt();
    }

    @Override
    public int run(GameActor actor) {
        // The acting actor is ignored: the items always go to the level map's current sprite.
        PlayerInventory player = LevelMap.getCurrentSprite();
        if (equipment) {
            player.addEquipment(id, count);
        } else {
            player.addGoods(id, count);
        }
        return 0;
    }
}
