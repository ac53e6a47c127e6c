/*
 * Hooks a player calls on triggered frames and to adjust frame delays.
 */
package com.fenrarex.canceled.animation;

public interface FrameListener {
    public void onFrame(ActionCommand frame, boolean immediate);
    public int getFrameDelay(ActionCommand frame);
}
