/*
 * A single-method callback. ActorTask implements it by forwarding onActorEvent to its update.
 */
package com.fenrarex.canceled.engine.core;

import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

/**
 * Told of its actor on every GameActor.notifyListener (a task bound to the actor).
 */
public interface ActorListener {
    void onActorEvent(GameActor actor);
}
