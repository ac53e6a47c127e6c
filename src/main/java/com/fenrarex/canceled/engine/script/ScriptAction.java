/*
 * Three calls in the order of use: load once from the record stream, execute each time the runner
 * reaches the action, then release.
 */
package com.fenrarex.canceled.engine.script;

import com.fenrarex.canceled.game.script.ExecutionContext;

import java.io.DataInputStream;

/**
 * A map-event action as the script runner sees it: read from the script record, then executed on
 * the running context. execute returns 0 to go on with the next action, 1 to yield (the action
 * handed its work to a scene handler; the script goes on when the base scene asks again) and 2 to
 * stop the script.
 */
public interface ScriptAction {

    void load(DataInputStream dis) throws Exception;

    byte execute(ExecutionContext context);

    void release();
}
