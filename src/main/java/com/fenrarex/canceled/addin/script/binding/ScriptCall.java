/*
 * Holds the host, owner and function name fixed at construction, and sends every call through
 * ScriptRunnable.call, so all listeners share its null checks and error handling.
 */
package com.fenrarex.canceled.addin.script.binding;

import com.fenrarex.canceled.addin.script.EventHost;

/**
 * The script function a Script* listener calls: name on host, with the owner first when there is
 * one (ScriptRunnable.call).
 */
final class ScriptCall {
    private final EventHost host;
    private final Object owner;
    private final String name;

    ScriptCall(EventHost host, Object owner, String name) {
        this.host = host;
        this.owner = owner;
        this.name = name;
    }

    void call(Object... args) {
        ScriptRunnable.call(host, owner, name, args);
    }
}
