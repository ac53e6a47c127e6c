package com.fenrarex.canceled.animation;

import com.fenrarex.core.lifecycle.Updatable;

/**
 * Keeps the pack that an object was read from. It is set at the start of read.
 */
public abstract class IoBoundBase implements Updatable {
    private AnimationPack io;

    public AnimationPack getIo() {
        return io;
    }
    
    public void setIo(AnimationPack io) {
        this.io = io;
    }
}
