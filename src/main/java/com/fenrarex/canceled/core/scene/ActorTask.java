/*
 * Subclasses implement update, and the base class only links the actor to the task and keeps the
 * completion callback. bind is the call that attaches a task: start alone stores the callback
 * without setting the flag or the listener. After bind, every onActorEvent is forwarded to update.
 */
package com.fenrarex.canceled.core.scene;

import com.fenrarex.canceled.engine.core.ActorListener;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

/**
 * A job that drives one actor while a batch scene handler runs (ActionBatch.startAll). bind marks
 * the actor with flag 8192 and makes this task its listener, so every GameActor.notifyListener
 * calls update. The task clears flag 8192 and calls listener.onDone() when it ends.
 */
public abstract class ActorTask implements ActorListener {

    /** Stage object index of the driven actor, mapped through SceneView.getReplaceActorID. */
    public short actorId;

    protected Callback listener;

    public void bind(GameActor actor, Callback callback) {
        // The flag and the listener are set before start, so an overridden start already sees the
        // actor marked and linked.
        actor.setFlag(8192);
        actor.setListener(this);
        start(actor, callback);
    }

    public void start(GameActor actor, Callback callback) {
        this.listener = callback;
    }

    public abstract void update(GameActor actor);

    @Override
    public void onActorEvent(GameActor actor) {
        update(actor);
    }

    /**
     * Drops only the callback. The actor's flag and listener stay as bind left them, since the
     * task holds no reference to the actor.
     */
    public void release() {
        this.listener = null;
    }

    /** Told once when a task ends. */
    public static abstract class Callback {
        public abstract void onDone();
    }
}
