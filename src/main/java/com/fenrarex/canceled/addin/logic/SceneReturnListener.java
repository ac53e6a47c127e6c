/*
 * SceneView calls onReturn on each listener right after it admits a script to run.
 */
package com.fenrarex.canceled.addin.logic;

/**
 * Told by the event-script runner when a running event script ends and the game returns to its
 * scene.
 */
public abstract class SceneReturnListener {
    public abstract void onReturn();
}
