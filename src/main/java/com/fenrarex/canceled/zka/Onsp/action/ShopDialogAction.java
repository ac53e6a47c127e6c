/*
 * Script action that reads two shorts and exposes them through getters; on execute it passes the
 * whole action to the ItemInfoAction of scene 11, which can read both values back through those
 * getters, and then switches scene.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import com.fenrarex.canceled.effects.ItemInfoAction;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import java.io.DataInputStream;

/**
 * Script action that passes its dialog id and slot table index to the scene 11 handler.
 */
public class ShopDialogAction extends Action {
    /**
     * Filled only by load, dialog id first and slot table index second; both stay 0 until then.
     */
    private short dialogId, slotTableIndex;

    @Override
    public void load(DataInputStream dis) throws Exception {
        this.dialogId = dis.readShort();
        this.slotTableIndex = dis.readShort();
    }

    /**
     * @return the dialogId
     */
    public short getDialogId() {
        return dialogId;
    }

    /**
     * @return the slotTableIndex
     */
    public short getSlotTableIndex() {
        return slotTableIndex;
    }

    @Override
    public byte execute(ExecutionContext context) {
        // The cast requires scene handler 11 to be an ItemInfoAction; any other type there throws
        // ClassCastException.
        ItemInfoAction itemInfo = (ItemInfoAction) Platform.getInstance().getSceneHandler(11);
        // start receives this action before switching to scene 11. Execution then returns 1.
        itemInfo.start(this);
        Platform.getInstance().switchToScene(11);
        // Returns 1 like SetDelayAction, the other action here that switches to a scene.
        return 1;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
