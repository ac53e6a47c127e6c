package com.fenrarex.canceled.effects;

import com.fenrarex.canceled.core.scene.ActorTask;
import com.fenrarex.canceled.zka.xkmg.unit.AbstractUnit;
import com.fenrarex.canceled.zka.xkmg.unit.FastList;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

/**
 * Base class for actions that play a batch of actions.
 */
public abstract class ActionBatch extends BaseAction {

    /** Callback that counts down the finished actions. */
    private ActorTask.Callback doneCallback;

    /** Number of actions still running. */
    private int remaining;

    {
        this.doneCallback = new ActorTask.Callback() {
            @Override
            public void onDone() {
                // Each finished task lowers the count, and runQueue stops stepping once it reaches
                // zero.
                ActionBatch.this.remaining--;
            }
        };
    }

    /**
     * Starts all actions.
     * @param actionArray An array of actions.
     */
    public void startAll(final ActorTask[] actionArray) {
        // The count starts at the array length, and actors lacking flag 8 are deducted at once. An
        // empty array or no bound actor therefore leaves it at zero.
        this.remaining = actionArray.length;
        for (final ActorTask action : actionArray) {
            // The task's actor id is mapped through the scene's replacement id before the lookup.
            final GameActor actor = this.owner.getUnit(this.scene.getReplaceActorID(action.actorId));
            if (actor.checkFlag(8)) {
                action.bind(actor, this.doneCallback);
            } else {
                this.remaining--;
            }
        }
    }

    /**
     * Performs one step in the main loop while actions remain.
     * @return Whether a step was performed.
     */
    public boolean runQueue() {
        // Returns false when no tasks remain or the owner is busy, and callers take false as their
        // cue to move on.
        if (this.remaining > 0 && !this.owner.isBusy()) {
            this.owner.beginUpdate();
            final int count = this.owner.getCount();
            final FastList<GameActor> list = this.owner.getUnits();
            for (int i = 0; i < count; ++i) {
                final GameActor actor = list.get(i);
                if (actor instanceof AbstractUnit) {
                    // Units are skipped.
                } else if (actor.checkFlag(16)) {
                    if (actor.checkFlag(8192) || !actor.isStateFlagSet(32)) {
                        actor.requestCurrentFrame();
                    }
                }
                // Every actor, units included, is notified on each step.
                actor.notifyListener();
            }
            // Dead units are cleared before the list is compacted and changes applied.
            this.owner.clearDead();
            this.owner.compact();
            this.owner.applyChanges();
            return true;
        }
        return false;
    }

    @Override
    public void release() {
        super.release();
        this.doneCallback = null;
    }
}
