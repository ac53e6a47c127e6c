/*
 * Script action that builds a dialog from a resource named after a numeric id and shows it. A mode
 * byte from the script stream then decides the next step: hand the dialog to the scene 8 handler
 * and switch there, hide the current form, or close it.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import com.fenrarex.canceled.effects.ClickAction;
import com.fenrarex.canceled.frame.Dialog;
import com.fenrarex.canceled.frame.UiAddin;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import java.io.DataInputStream;

public class DialogAction extends Action {
    private short dialogId;
    private byte mode;

    @Override
    public void load(DataInputStream dis) throws Exception {
        // The record is the mode byte followed by the dialog id short.
        this.mode = dis.readByte();
        this.dialogId = dis.readShort();
    }

    @Override
    public byte execute(ExecutionContext context) {
        // The short is concatenated in decimal, so id 12 names "12.u" and id -3 names "-3.u".
        Dialog dialog = UiAddin.getInstance().createDialog(dialogId + ".u");
        dialog.showDialog();
        Platform platform = Platform.getInstance();
        // Mode 0 returns 1, modes 1 and 2 return 2, and any other mode returns 0 with the dialog
        // already shown.
        switch (mode) {
            case 0:
                ((ClickAction) Platform.getInstance().getSceneHandler(8)).attachDialog(dialog);
                Platform.getInstance().switchToScene(8);
                return 1;
            case 1:
                platform.getCurrentForm().hide();
                return 2;
            case 2:
                platform.getCurrentForm().close();
                return 2;
            default:
                return 0;
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
