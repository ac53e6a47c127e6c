package com.fenrarex.canceled.effects;

/**
 * Waits for all running actions and the batch queue to finish.
 */
public class WaitingAction extends ActionBatch {

    @Override
    public void onTick() {
        // Falls through to BaseAction's tick only after runQueue stops stepping.
        if (!this.runQueue()) {
            super.onTick();
        }
    }
}
