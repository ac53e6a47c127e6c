package com.fenrarex.canceled.animation;

/**
 * A piece of an animation read from a pack: a frame sequence, or one of its frames
 * (ActionCommand).
 */
public abstract class Frame extends PackBoundBase {
}
