/*
 * Prepares the owner and hides the render addin's primary and secondary views on entry, then
 * forwards each tick to the owner. The render addin is fetched once at construction and dropped on
 * release.
 */
package com.fenrarex.canceled.effects;

import com.fenrarex.canceled.platform.GameEngine;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.addin.render.RenderAddin;

/**
 * Hides the primary and secondary views on enter and updates the owner each tick.
 */
public class HudAction extends SceneHandler {

    private RenderAddin view;
    {
        final GameEngine engine = Platform.getInstance();
        this.view = engine.getRenderAddin();
    }

    @Override
    public void onTick() {
        this.owner.tick();
    }

    @Override
    public void onEnter() {
        this.owner.prepare();
        // Either view may be absent, so each is null-checked before hiding.
        if (this.view.primary != null) {
            this.view.primary.setVisible(false);
        }
        if (this.view.secondary != null) {
            this.view.secondary.setVisible(false);
        }
    }

    @Override
    public void onExit() {
    }

    @Override
    public void release() {
        this.view = null;
    }
}
