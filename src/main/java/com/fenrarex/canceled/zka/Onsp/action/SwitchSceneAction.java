/*
 * Script action that reads a target scene id, a position, a facing byte and a dialog id, and asks
 * the platform to load that scene with them.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import java.io.DataInputStream;

/**
 * Script action that requests a scene load at the given position, direction and dialog.
 */
public class SwitchSceneAction extends Action {
    private short sceneId;
    private short x, y;
    private byte direction;
    private short dialogId;

    /**
     * The record is nine bytes: three shorts, one byte, then one short, in that order.
     */
    @Override
    public void load(DataInputStream dis) throws Exception {
        sceneId = dis.readShort();
        x = dis.readShort();
        y = dis.readShort();
        direction = dis.readByte();
        dialogId = dis.readShort();
    }

    @Override
    public byte execute(ExecutionContext context) {
        try {
            Platform.getInstance().switchSceneLoad(sceneId, x, y, direction, dialogId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
