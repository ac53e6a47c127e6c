/*
 * Stand-in for ResourceHost of the maker's framework library (outside the engine): the sender handed to an
 * addin's dependency hook (the engine's Addin implements it and passes itself). Only used as a
 * type by its callers, so it has no members.
 */
package com.fenrarex.framework.core;

public interface ResourceHost {
}
