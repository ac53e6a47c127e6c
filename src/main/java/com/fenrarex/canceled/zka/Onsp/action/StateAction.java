package com.fenrarex.canceled.zka.Onsp.action;

import com.fenrarex.canceled.effects.ItemInfoAction;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import java.io.DataInputStream;

/**
 * Script action that passes its two coordinates to the scene 11 handler.
 */
public class StateAction extends Action {
    private short x, y;

    @Override
    public void load(DataInputStream dis) throws Exception {
        this.x = dis.readShort();
        this.y = dis.readShort();
    }

    /**
     * @return the x
     */
    public short getY() {
        return x;
    }

    /**
     * @return the y
     */
    public short getX() {
        return y;
    }

    @Override
    public byte execute(ExecutionContext context) {
        ItemInfoAction itemInfo = (ItemInfoAction) Platform.resetForLoad().getSceneHandler(11);
        // start receives this action before switching to scene 11. Execution then returns 1.
        itemInfo.start(this);
        Platform.resetForLoad().switchToScene(11);
        return 1;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
