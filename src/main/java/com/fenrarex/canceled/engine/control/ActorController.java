/*
 * Both calls receive the actor, so one controller object can drive several actors without storing
 * them.
 */
package com.fenrarex.canceled.engine.control;

import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

/**
 * Drives an actor from outside: onNotify when the controller is bound to the actor, onUpdate once
 * per tick (GameActor.destroy).
 */
public interface ActorController {

    void onNotify(GameActor actor);

    void onUpdate(GameActor actor);
}
