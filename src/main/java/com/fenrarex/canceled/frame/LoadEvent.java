package com.fenrarex.canceled.frame;

/**
 * The event an AbstractLoadHandler receives when a control has been loaded.
 */
public class LoadEvent {
}
