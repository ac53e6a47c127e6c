/*
 * Stand-in for ArgsListener of the maker's framework library (outside the engine): a listener
 * called with the arguments of a fired event. Written from its implementors.
 */
package com.fenrarex.engine.common;

public interface ArgsListener {
    void handle(Object... args);
}
