/*
 * Forwards load notices to the script through a ScriptCall with no owner. The sender and the load
 * event pass unchanged into Rhino's wrapping, and a failing script is only printed.
 */
package com.fenrarex.canceled.addin.script.binding;

import com.fenrarex.canceled.addin.script.EventHost;
import com.fenrarex.canceled.frame.AbstractLoadHandler;
import com.fenrarex.canceled.frame.LoadEvent;
import com.fenrarex.gui.core.Handler;

/**
 * A load handler of a control: calls the script function name(sender, loadEvent).
 */
public class ScriptImageListener extends AbstractLoadHandler implements Handler {
    private final ScriptCall call;

    public ScriptImageListener(EventHost host, String name) {
        call = new ScriptCall(host, null, name);
    }

    @Override
    public void onLoad(Object sender, LoadEvent e) {
        call.call(sender, e);
    }
}
