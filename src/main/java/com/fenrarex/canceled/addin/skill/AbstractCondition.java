/*
 * Base class for conditions: subclasses read their record in load and answer evaluate for each
 * actor, while init and release are empty hooks that they may override.
 */
package com.fenrarex.canceled.addin.skill;

import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

/**
 * An actor-controller condition as Script sees it: read once, bound to each actor it serves
 * (init), then evaluated on that actor.
 */
public abstract class AbstractCondition {

    public abstract void load(DataInputStream ds) throws Exception;

    public void init(GameActor context) {
    }

    public abstract boolean evaluate(GameActor context);

    public void release() {
    }
}
