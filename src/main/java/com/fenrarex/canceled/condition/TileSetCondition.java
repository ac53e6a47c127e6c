/*
 * Decides whether the tiles under one of an actor's rectangles hold any listed tile code, read
 * from map flag layer 2. With wanted true any match passes; with wanted false any match fails.
 */
package com.fenrarex.canceled.condition;

import com.fenrarex.core.geom.shape.Rect;
import com.fenrarex.canceled.images.TileMap;
import com.fenrarex.canceled.game.script.ConditionBase;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

/**
 * 地图区域覆盖判断。
 */

public class TileSetCondition extends ConditionBase {

    /**
     * 覆盖对象1（单位）bodyBox（0）、hitBox、hurtBox、guardBox、collisionBox、mouseArea
     */
    private byte kind;

    /**
     * 测试用图块类型
     */
    private byte[] codes;

    /**
     * 是否有其中之一即可
     */
    private boolean wanted;

    @Override
    protected boolean matches(GameActor context) {
        Rect box;
        switch (kind) {
            case 0:
                box = context.getBodyBox();
                break;
            case 1:
                box = context.getHitBox();
                break;
            case 2:
                box = context.getHurtBox();
                break;
            case 3:
                box = context.getGuardBox();
                break;
            case 4:
                box = context.getCollisionBox();
                break;
            case 5:
                box = context.getMouseArea();
                break;
            default:
                box = null;
                break;
        }

        // Kinds outside 0..5, or a null rectangle, give false whatever wanted is.
        if (box == null) {
            return false;
        }

        TileMap map = context.getTileMap();
        //在地图上覆盖的区域
        int x1 = box.x / map.getTileWidth();
        // Subtracting 1 keeps an edge on a tile boundary from reaching the next tile: if getRight
        // returns 32 on 16-pixel tiles, x2 is 1, not 2.
        int x2 = (box.getRight() - 1) / map.getTileWidth();
        int y1 = box.y / map.getTileHeight();
        int y2 = (box.getBottom() - 1) / map.getTileHeight();

        for (int y = y1; y <= y2; y++) {
            for (int x = x1; x <= x2; x++) {
                byte tile = map.getFlagChecked((byte) 2, x, y);
                for (int k = 0; k < codes.length; k++) {
                    // The first tile found in codes decides the result at once.
                    if (wanted) {
                        if (tile == codes[k]) {
                            return true;
                        }
                    }
                    else {
                        if (tile == codes[k]) {
                            return false;
                        }
                    }
                }
            }
        }

        // No match anywhere, including an empty codes array, gives false when wanted and true
        // otherwise.
        return !wanted;
    }

    @Override
    public void load(DataInputStream ds) throws Exception {
        id = ds.readShort();
        kind = ds.readByte();
        wanted = ds.readBoolean();
        // The count is a signed short followed by that many code bytes, so a record is 6 bytes
        // plus the count; a negative count makes the allocation throw NegativeArraySizeException.
        int len = ds.readShort();
        codes = new byte[len];
        for (int i = 0; i < len; i++) {
            codes[i] = ds.readByte();
        }
    }
}
