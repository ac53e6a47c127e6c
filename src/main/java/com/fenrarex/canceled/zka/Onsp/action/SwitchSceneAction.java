package com.fenrarex.canceled.zka.Onsp.action;

import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import java.io.DataInputStream;

/**
 * Script action that requests a scene load at the given position, transition and delay.
 */
public class SwitchSceneAction extends Action {
    private short sceneId;
    private short x, y;
    private byte transition;
    private short delay;

    @Override
    public void load(DataInputStream dis) throws Exception {
        sceneId = dis.readShort();
        x = dis.readShort();
        y = dis.readShort();
        transition = dis.readByte();
        delay = dis.readShort();
    }

    @Override
    public byte execute(ExecutionContext context) {
        // A failed switch is only printed. The action returns 2 either way.
        try {
            Platform.resetForLoad().switchSceneLoad(sceneId, x, y, transition, delay);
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
