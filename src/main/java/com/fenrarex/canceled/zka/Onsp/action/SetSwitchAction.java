/*
 * Script action that reads a variable index, a dialog id and a finished flag. It passes itself to
 * the scene 10 handler, so those values are reachable through its getters.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import com.fenrarex.canceled.effects.SelectDialogAction;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import java.io.DataInputStream;

/**
 * Script action that opens the scene 10 handler with a variable index, dialog id and finished flag.
 */
public class SetSwitchAction extends Action {
    /**
     * The stream layout is variableIndex, then dialogId, then a one-byte boolean for finished,
     * five bytes in all.
     */
    private short variableIndex;
    private short dialogId;
    private boolean finished;

    @Override
    public void load(DataInputStream dis) throws Exception {
        variableIndex = dis.readShort();
        dialogId = dis.readShort();
        finished = dis.readBoolean();
    }

    @Override
    public byte execute(ExecutionContext context) {
        SelectDialogAction selectDialog = ((SelectDialogAction) Platform.getInstance().getSceneHandler(10));
        // The handler receives this action before the scene switch, so it already holds it when
        // scene 10 becomes current; execute then returns 1.
        selectDialog.start(this);
        Platform.getInstance().switchToScene(10);
        return 1;
    }

    /**
     * @return the variableIndex
     */
    public short getVariableIndex() {
        return variableIndex;
    }

    /**
     * @return the dialogId
     */
    public short getDialogId() {
        return dialogId;
    }

    /**
     * @return the finished
     */
    public boolean getFinished() {
        return finished;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
