/*
 * Stand-in for Callback of the maker's framework library (outside the engine): a function object
 * called with arguments. One concept for the engine's UI handlers, the script callbacks looked up
 * by key and the callbacks handed to the host. Written from its callers.
 */
package com.fenrarex.ui.util;

public interface Callback {
    void invoke(Object... args);
}
