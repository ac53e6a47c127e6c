package com.fenrarex.canceled.addin.script.binding;

import com.fenrarex.canceled.addin.script.EventHost;
import com.fenrarex.gui.control.InvalidateListener;

/**
 * Told when a control is invalidated: calls the script function name(control).
 */
public class ScriptCanvasListener extends InvalidateListener {
    private final EventHost host;
    private final String name;

    public ScriptCanvasListener(EventHost host, String name) {
        this.host = host;
        this.name = name;
    }

    @Override
    public void onInvalidate(Object sender) {
        ScriptRunnable.call(host, null, name, sender);
    }
}
