/*
 * Adds one protected field to Addin and returns it from getAnimationPack. The field stays null
 * until a subclass assigns it.
 */
package com.fenrarex.canceled.engine;

import com.fenrarex.canceled.addin.Addin;
import com.fenrarex.canceled.animation.AnimationPack;

/**
 * An addin that keeps the animation pack it opened as its loaded resource and loads its
 * animations into that pack.
 */
public abstract class GameModule extends Addin {
    protected AnimationPack loadedResource;

    @Override
    public AnimationPack getAnimationPack() {
        return loadedResource;
    }
}
