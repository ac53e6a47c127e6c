/*
 * Answers true when the given event should fire for that context.
 */
package com.fenrarex.canceled.game.script;

/**
 * Decides whether a script's trigger event fires for the context that would run it.
 */
public interface EventTrigger {

    boolean isTriggered(int event, ExecutionContext context);
}
