/*
 * Each implementation parses its own fields in read, which has to run before test so that test has
 * values to check against the context.
 */
package com.fenrarex.canceled.engine.script;

import com.fenrarex.canceled.game.script.ExecutionContext;

import java.io.DataInputStream;

/**
 * A map-event condition as the script runner sees it: read from the script record, then tested on
 * the context that is about to run the script.
 */
public interface ScriptCondition {

    void read(DataInputStream dis) throws Exception;

    boolean test(ExecutionContext context);
}
