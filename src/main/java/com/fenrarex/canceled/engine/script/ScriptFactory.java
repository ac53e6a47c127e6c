/*
 * Turns an int type id into a new condition or action instance; dispose is the factory's only
 * cleanup call.
 */
package com.fenrarex.canceled.engine.script;

/**
 * Builds map-event conditions and actions from their type ids.
 */
public interface ScriptFactory {

    ScriptCondition createCondition(int type);

    ScriptAction createAction(int type);

    void dispose();
}
