/*
 * Stand-in for Updatable of the maker's framework library (outside the engine): an object that
 * holds resources until it is released. Written from its implementors, which override the release
 * as reset(), release() or dispose(); reset() passes on to release() and release() to dispose(),
 * so a call reaches the one the class overrides.
 */
package com.fenrarex.core.lifecycle;

public interface Updatable {
    default void reset() {
        release();
    }

    default void release() {
        dispose();
    }

    default void dispose() {
    }
}
