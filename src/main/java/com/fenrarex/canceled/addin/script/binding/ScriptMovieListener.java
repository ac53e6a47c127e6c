package com.fenrarex.canceled.addin.script.binding;

import com.fenrarex.canceled.addin.script.EventHost;
import com.fenrarex.gui.control.FrameFlagListener;

/**
 * Told when a control's animation reaches a flagged frame: calls the script function name(control, frame).
 */
public class ScriptMovieListener extends FrameFlagListener {
    private final EventHost host;
    private final String name;

    public ScriptMovieListener(EventHost host, String name) {
        this.host = host;
        this.name = name;
    }

    @Override
    public void onFrameFlag(Object sender, int frame) {
        ScriptRunnable.call(host, null, name, sender, frame);
    }
}
