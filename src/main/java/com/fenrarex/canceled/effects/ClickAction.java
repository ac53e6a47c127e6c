package com.fenrarex.canceled.effects;

import com.fenrarex.ui.event.DisposeListener;
import com.fenrarex.ui.event.EventHub;
import com.fenrarex.canceled.frame.Dialog;
import com.fenrarex.canceled.platform.GameEngine;
import com.fenrarex.canceled.platform.Platform;

/**
 * Ends when a dialog is disposed.
 */
public class ClickAction extends BaseAction {

    @Override
    public void onTick() {
        // A busy owner skips the refresh for that tick.
        if (!this.owner.isBusy()) {
            this.owner.refreshView();
            this.owner.applyChanges();
        }
    }

    /**
     * Attaches a dispose listener to a dialog to end the action.
     * @param dialog The dialog to listen to.
     */
    public void attachDialog(final Dialog dialog) {
        // Disposing the dialog is what ends this action: the listener switches the engine to scene
        // 1.
        dialog.addDisposeListener(new DisposeListener() {
            @Override
            public void onDispose(final Object eventSource, final EventHub eventHub) {
                final GameEngine engine = Platform.getInstance();
                engine.switchToScene(1);
            }
        });
    }
}
