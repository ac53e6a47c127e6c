package com.fenrarex.canceled.game.world.entity;

/**
 * An actor that others can be attached to (ControlAction mode 1); every GameActor is one.
 */
public interface AttachableActor {
}
