/*
 * Loads a mode byte and four shorts. On execute, it copies them into TileMap's static scroll
 * settings, one setter per value.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.images.TileMap;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;

/**
 * 地图/场景控制
 */
public class MapScrollAction extends Action {
    /**
     * Starts at -1, which is the mode execute would pass if load never ran.
     */
    private byte scrollMode = -1;
    private short scrollAccel;
    private short scrollDivisor;
    private short scrollSpeed;
    private short scrollInterval;
    
    /**
     * Nine bytes: one byte, then four shorts in the order speed, interval, acceleration, divisor.
     */
    @Override
    public void load(DataInputStream dis) throws Exception {
        // The reads follow the stream, not the field declarations, so reordering them would shift
        // every value.
        scrollMode = dis.readByte();
        scrollSpeed = dis.readShort();
        scrollInterval = dis.readShort();
        scrollAccel = dis.readShort();
        scrollDivisor = dis.readShort();
    }
    
    @Override
    public byte execute(ExecutionContext gc) {
        // Sets static TileMap scroll state and does not touch gc.
        TileMap.setScrollMode(scrollMode);
        TileMap.setScrollSpeed(scrollSpeed);
        TileMap.setScrollInterval(scrollInterval);
        TileMap.setScrollAccel(scrollAccel);
        TileMap.setScrollDivisor(scrollDivisor);
        // The settings are static, so they are shared by all instances, and the action executed
        // last decides the scroll state.
        return 0;
    }
    
    @Override
    public String toString() {
        return super.toString();
    }
}
