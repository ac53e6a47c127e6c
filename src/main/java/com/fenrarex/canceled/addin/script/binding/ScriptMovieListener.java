/*
 * Forwards each flagged frame to the script through a ScriptCall with no owner; the frame number
 * is boxed to an Integer and reaches the script as a number.
 */
package com.fenrarex.canceled.addin.script.binding;

import com.fenrarex.canceled.addin.script.EventHost;
import com.fenrarex.gui.control.FrameFlagListener;

/**
 * Told when a control's animation reaches a flagged frame: calls the script function name(control, frame).
 */
public class ScriptMovieListener extends FrameFlagListener {
    private final ScriptCall call;

    public ScriptMovieListener(EventHost host, String name) {
        call = new ScriptCall(host, null, name);
    }

    @Override
    public void onFrameFlag(Object sender, int frame) {
        call.call(sender, frame);
    }
}
