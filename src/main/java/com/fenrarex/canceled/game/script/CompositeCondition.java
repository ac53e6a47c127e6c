/*
 * Overrides ConditionBase.evaluate so that the condition tests the evaluating actor itself, not
 * the actor its id names, after binding to it through prepare. The bound actor is the only state.
 * One instance can serve several actors, so binding repeats each time the evaluating actor
 * changes, and release clears it so that the next evaluation binds again.
 */
package com.fenrarex.canceled.game.script;

import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

/**
 * An actor-controller condition that resolves its own actors: it is bound to the evaluating actor
 * (init, or prepare on the first evaluation for another actor) and then evaluated. Subclasses read
 * their record in load or readFrom, bind in init or apply, and test in evaluate or matches.
 */
public abstract class CompositeCondition extends ConditionBase {

    private GameActor bound;

    @Override
    public void load(DataInputStream ds) throws Exception {
        readFrom(ds);
    }

    public void readFrom(DataInputStream ds) throws Exception {
    }

    @Override
    public void init(GameActor context) {
        // The actor is recorded before apply runs, so from this point prepare treats it as bound.
        bound = context;
        apply(context);
    }

    public void apply(GameActor context) {
    }

    /** Binds the condition to context unless it already is. */
    protected void prepare(GameActor context) {
        if (bound != context) {
            init(context);
        }
    }

    @Override
    public boolean evaluate(GameActor context) {
        prepare(context);
        return matches(context);
    }

    @Override
    protected boolean matches(GameActor context) {
        // By default every test fails until a subclass overrides matches or evaluate.
        return false;
    }

    /** resolveContext for an operand of that kind; null (the evaluating actor) for game-data kinds. */
    protected GameActor resolveContext(GameActor context, short slot, byte kind) {
        return Action.isActorKind(kind) ? resolveContext(context, slot) : null;
    }

    /** One operand of the actor, read as Action.resolveValue does. */
    protected int readAttribute(GameActor actor, byte kind, short index) {
        return Action.readValue(actor, kind, index);
    }

    @Override
    public void release() {
        bound = null;
    }
}
