package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.images.TileMap;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;

/**
 * 地图/场景控制
 */
public class MapRegionAction extends Action {
    private byte kind = -1;
    private short width;
    private short height;
    private short mapX;
    private short mapY;
    
    /**
     * Nine bytes: one byte, then four shorts in the order mapX, mapY, width, height.
     */
    @Override
    public void load(DataInputStream dis) throws Exception {
        kind = dis.readByte();
        mapX = dis.readShort();
        mapY = dis.readShort();
        width = dis.readShort();
        height = dis.readShort();
    }
    
    @Override
    public byte execute(ExecutionContext gc) {
        // Sets static TileMap scroll state and does not touch gc. mapX becomes the speed, mapY the
        // interval, width the acceleration and height the divisor.
        TileMap.setScrollMode(kind);
        TileMap.setScrollSpeed(mapX);
        TileMap.setScrollInterval(mapY);
        TileMap.setScrollAccel(width);
        TileMap.setScrollDivisor(height);
        return 0;
    }
    
    @Override
    public String toString() {
        return super.toString();
    }
}
