/*
 * Tests tile-map values around or under an actor against a byte value with Collision.compare.
 * Modes 0 and 1 need every tile in a rectangle of tile offsets around the actor's tile to pass.
 * Mode 2 tests one layer value at the actor's pixel position.
 */
package com.fenrarex.canceled.condition;

import com.fenrarex.engine.util.Collision;
import com.fenrarex.canceled.images.TileMap;
import com.fenrarex.canceled.game.script.ConditionBase;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

/**
 * <p>Description: 地图标志区域测试</p>
 */

public class RegionCondition extends ConditionBase {

    /**
     * 判定方式
     * <br>0,1 分别取图块标志2和4，对单位所在位置的相对区域内所有图块做判定。
     * <br>2 判定单位所在格的值。
     */
    private byte mode;

    /**
     * 比较码，与value一起用于判定
     */
    private byte op;
    private byte value;

    /**
     * 区域使用地图块为单位的相对偏移表示
     */
    private short minDx;
    private short minDy;
    private short maxDx;
    private short maxDy;

    @Override
    public void load(DataInputStream ds) throws Exception {
        id = ds.readShort();
        minDx = ds.readShort();
        minDy = ds.readShort();
        maxDx = ds.readShort();
        maxDy = ds.readShort();
        mode = ds.readByte();
        op = ds.readByte();
        value = ds.readByte();
    }

    @Override
    protected boolean matches(GameActor context) {
        TileMap map = context.getTileMap();

        switch (mode) {
            case 0:
            case 1: {
                // For example, an actor at (100, 50) on 16x16 tiles is on tile (6, 3); offsets
                // -1..1 and 0..2 then cover x 5..7 and y 3..5, nine tiles.
                int mapx = context.getX() / map.getTileWidth();
                int mapy = context.getY() / map.getTileHeight();
                int x1 = minDx + mapx;
                int y1 = minDy + mapy;
                int x2 = maxDx + mapx;
                int y2 = maxDy + mapy;
                int layer = (mode == 0 ? 2 : 4);
                // Taking min and max lets swapped offsets in the data describe the same rectangle.
                int minX = Math.min(x1, x2);
                int maxX = Math.max(x1, x2);
                int minY = Math.min(y1, y2);
                int maxY = Math.max(y1, y2);
                for (int x = minX; x <= maxX; x++) {
                    for (int y = minY; y <= maxY; y++) {
                        // The first failing tile ends the test with false; if all tiles pass, the
                        // result is true.
                        if (!Collision.compare(map.getFlagChecked((byte) layer, x, y), op, value)) {
                            return false;
                        }
                    }
                }
                return true;
            }
            case 2: {
                // Passes pixel coordinates, not tile indexes, with layer 4.
                return Collision.compare(map.getLayerValue((byte) 4, context.getX(), context.getY()), op, value);
            }
        }
        // Unknown modes give false.
        return false;
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
