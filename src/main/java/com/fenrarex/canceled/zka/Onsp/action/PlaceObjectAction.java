/*
 * Loads an object id, a layer, a position, a direction and a visibility flag. On execute, it sets
 * that object's state on the context actor's stage.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

/**
 * 位置標誌設置
 */
public class PlaceObjectAction extends Action {
    private short objectId;
    private byte layer;
    private boolean visible;
    private short x;
    private short y;
    private byte direction;

    /**
     * Stream order is objectId, layer, x, y, direction, visible, which differs from the field
     * order.
     */
    @Override
    public void load(DataInputStream dis) throws Exception {
        // Nine bytes in all.
        objectId = dis.readShort();
        layer = dis.readByte();
        x = dis.readShort();
        y = dis.readShort();
        direction = dis.readByte();
        visible = dis.readBoolean();
    }

    @Override
    public byte execute(ExecutionContext gc) {
        // A context that is not a GameActor throws ClassCastException here.
        GameActor actor = (GameActor) gc;
        LevelMap map = actor.getStage();
        // The object comes from findObject(objectId); gc only supplies the stage.
        map.setObjectState(findObject(objectId), x, y, layer, direction, visible);
        // Returns 0 in every case.
        return 0;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
