/*
 * Moves the player, meaning the level map's current sprite, to an absolute position or by an
 * offset; the acting actor is not moved.
 */
package com.fenrarex.canceled.addin.skill.action;

import com.fenrarex.canceled.game.script.SkillAction;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.zka.xkmg.unit.PlayerInventory;

import java.io.DataInputStream;

/**
 * Record: short x, short y, bool relative. Puts the player (the current sprite) at (x, y), or moves
 * it by (x, y) when relative.
 */
public class PlayerMoveAction extends SkillAction {

    private short x;
    private short y;
    private boolean relative;

    @Override
    public void load(DataInputStream in) throws Exception {
        // The record is 5 bytes: 2 + 2 + 1.
        x = in.readShort();
        y = in.readShort();
        relative = in.readBoolean();
    }

    @Override
    public int run(GameActor actor) {
        PlayerInventory player = LevelMap.getCurrentSprite();
        if (relative) {
            // For example, a player at (100, 40) with x -8, y 0 and relative set goes to (92, 40);
            // without relative it goes to (-8, 0).
            player.setPosition(player.getX() + x, player.getY() + y);
        } else {
            player.setPosition(x, y);
        }
        return 0;
    }
}
