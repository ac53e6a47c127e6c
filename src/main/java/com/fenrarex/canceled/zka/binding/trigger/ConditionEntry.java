/*
 * Holds one trigger key, made of an actor or actor id, a kind byte and a param, together with the
 * bindings to refresh when that key fires. It can be built from a live actor, keeping that actor's
 * id for later, or from an id alone, in which case matches looks the actor up on demand.
 */
package com.fenrarex.canceled.zka.binding.trigger;

import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.core.lifecycle.Updatable;

import java.util.ArrayList;

public class ConditionEntry implements Updatable {

    private GameActor actor;
    private short actorId;
    private byte kind;
    private int param;

    private ArrayList<Binding> bindings;

    public ConditionEntry(GameActor actor, byte kind, int param) {
        this.actor = actor;
        if (actor != null) {
            // The id is copied from the actor's baseInfo, so matchesId also works for entries
            // built from an actor.
            actorId = actor.baseInfo[10];
        } else {
            // -1 means no id, which turns off the lookup in matches.
            this.actorId = -1;
        }
        this.kind = kind;
        this.param = param;
        bindings = new ArrayList<Binding>();
    }

    public ConditionEntry(short actorId, byte kind, int param) {
        this.actorId = actorId;
        this.kind = kind;
        this.param = param;
        bindings = new ArrayList<Binding>();
    }

    protected boolean matches(GameActor actor, byte kind, int param) {
        // Re-resolve the actor by id when it is missing or was removed
        if (actorId != -1 && (this.actor == null || this.actor.isRemoved())) {
            this.actor = Platform.getInstance().getActor(actorId);
        }
        // Actors are compared by reference, so a re-resolved actor must be the same object that
        // the caller passes.
        return (this.actor == actor) && (this.kind == kind) && (this.param == param);
    }

    protected boolean matchesId(short actorId, byte kind, int param) {
        return (this.actorId == actorId) && (this.kind == kind) && (this.param == param);
    }

    public void fire() {
        for (Binding binding : bindings) binding.update(actor, kind, param);
    }

    public void addBinding(Binding binding) {
        bindings.add(binding);
    }

    public void removeBinding(int index) {
        bindings.remove(index);
    }

    public ArrayList<Binding> getBindings() { return bindings; }

    public void clearBindings() {
        bindings.clear();
    }

    @Override
    public void dispose() {
        clearBindings();
        actor = null;
        bindings = null;
    }
}
