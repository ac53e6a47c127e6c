/*
 * Runs a scene step each tick while the owner is not busy: it begins and applies an update on the
 * owner. Once the scene view reports finished, it switches the platform to its pending scene
 * index.
 */
package com.fenrarex.canceled.effects;

import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.addin.scene.SceneView;

/**
 * 动作基类
 */
public class BaseAction extends SceneHandler {

    protected SceneView scene;
    private Action target;

    @Override
    public void onEnter() {
        // scene is taken on entry, before the first tick, which dereferences it.
        scene = this.owner.getScene().getHandler();
    }

    @Override
    public void onExit() {
    }

    @Override
    public void onTick() {
        if (!this.owner.isBusy()) {
            this.owner.beginUpdate();
            this.owner.applyChanges();
            if (this.scene.isFinished()) {
                // The next scene is the engine's pendingSceneIndex, not a fixed index.
                final Platform engine = Platform.getInstance();
                engine.switchToScene(engine.pendingSceneIndex);
            }
        }
    }

    @Override
    public void release() {
        this.target = null;
        this.scene = null;
    }
}
