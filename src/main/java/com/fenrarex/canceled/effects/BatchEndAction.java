package com.fenrarex.canceled.effects;

import com.fenrarex.canceled.platform.GameEngine;
import com.fenrarex.canceled.platform.Platform;

/**
 * Runs the action batch and switches the scene once it is done.
 */
public class BatchEndAction extends ActionBatch {

    @Override
    public void onTick() {
        // Once the batch has no more steps to run (not merely a busy owner), control passes to
        // scene 1.
        if (!this.runQueue() && !this.owner.isBusy()) {
            final GameEngine engine = Platform.getInstance();
            engine.switchToScene(1);
        }
    }
}
