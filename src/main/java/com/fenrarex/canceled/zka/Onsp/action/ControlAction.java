/*
 * Script action that changes how one actor is joined to another, with both looked up by id on the
 * executing actor's stage. Mode 0 links the target to the actor named by argId, mode 1 attaches it
 * to that actor, and mode 2 detaches it.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.game.world.entity.AttachableActor;

/**
 * 精灵控制(加入/移除)
 */
public class ControlAction extends Action {
    private short targetId;
    private byte mode;
    private short argId;

    @Override
    public void load(DataInputStream dis) throws Exception {
        targetId = dis.readShort();
        mode = dis.readByte();
        argId = dis.readShort();
    }

    @Override
    public byte execute(ExecutionContext gc) {
        GameActor actor = (GameActor) gc;
        LevelMap map = actor.getStage();
        GameActor target = findActor(map, targetId);
        // argId is only looked up in modes 0 and 1; any mode outside 0 to 2 does nothing but still
        // returns 1.
        switch (mode) {
            case 0:
                target.linkTo(findActor(map, argId));
                break;
            case 1:
                // The actor found for argId must be an AttachableActor, or the cast throws
                // ClassCastException.
                target.attachTo((AttachableActor) findActor(map, argId));
                break;
            case 2:
                target.detach();
                break;
        }
        return 1;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
