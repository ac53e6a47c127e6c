package com.fenrarex.canceled.engine.script;

/**
 * Builds map-event conditions and actions from their type ids.
 */
public interface ScriptFactory {

    ScriptCondition createWidget(int type);

    ScriptAction createView(int type);

    void dispose();
}
