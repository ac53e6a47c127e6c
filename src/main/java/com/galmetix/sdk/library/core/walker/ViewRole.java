/*
 * Roles for walked views; ViewTracker skips UNDERLYING_VIEW nodes and flags PARENT_VIEW ones.
 */
package com.galmetix.sdk.library.core.walker;

public enum ViewRole
{
  PARENT_VIEW,  OBSTRUCTION_VIEW,  UNDERLYING_VIEW;
}
