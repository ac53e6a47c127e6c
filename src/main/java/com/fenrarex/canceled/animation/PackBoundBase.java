/*
 * Holds the AnimationPack an animation object came from, so that subclasses can reach it and clear
 * it with setPack(null) on dispose.
 */
package com.fenrarex.canceled.animation;

import com.fenrarex.core.lifecycle.Updatable;

/**
 * Keeps the pack that an object was read from. It is set at the start of read.
 */
public abstract class PackBoundBase implements Updatable {
    private AnimationPack pack;

    public AnimationPack getPack() {
        return pack;
    }
    
    public void setPack(AnimationPack pack) {
        this.pack = pack;
    }
}
