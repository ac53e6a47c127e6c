/*
 * Forwards each invalidation to the script through a ScriptCall with no owner; script errors are
 * printed and never reach the control.
 */
package com.fenrarex.canceled.addin.script.binding;

import com.fenrarex.canceled.addin.script.EventHost;
import com.fenrarex.gui.control.InvalidateListener;

/**
 * Told when a control is invalidated: calls the script function name(control).
 */
public class ScriptCanvasListener extends InvalidateListener {
    private final ScriptCall call;

    public ScriptCanvasListener(EventHost host, String name) {
        call = new ScriptCall(host, null, name);
    }

    @Override
    public void onInvalidate(Object sender) {
        call.call(sender);
    }
}
