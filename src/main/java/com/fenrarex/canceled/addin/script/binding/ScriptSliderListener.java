/*
 * Calls the script through ScriptCall on every interval-th painted frame, counting frames itself.
 */
package com.fenrarex.canceled.addin.script.binding;

import com.fenrarex.canceled.addin.script.EventHost;
import com.fenrarex.gui.control.RunnableHandler;

/**
 * Per-frame work of a control: every interval painted frames (at least 1) calls the script
 * function name(control), with the owner object first when it was created for one.
 */
public class ScriptSliderListener extends RunnableHandler {
    private final ScriptCall call;
    private final int interval;
    /**
     * The number of frames counted since the last call; it resets to 0 each time the function
     * runs.
     */
    private int frames;

    public ScriptSliderListener(EventHost host, Object owner, String name, int interval) {
        call = new ScriptCall(host, owner, name);
        // An interval of 0 or less is raised to 1, which calls on every frame.
        this.interval = Math.max(1, interval);
    }

    @Override
    public void run(Object sender) {
        // For example, with interval 3, frames goes 1, 2, 3; the third frame calls and resets, so
        // calls land on frames 3, 6 and 9.
        if (++frames >= interval) {
            frames = 0;
            call.call(sender);
        }
    }
}
