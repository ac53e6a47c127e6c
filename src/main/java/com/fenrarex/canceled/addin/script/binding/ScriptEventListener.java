/*
 * Forwards each form event to the script through a ScriptCall with no owner, sender first. The
 * script's return value and any script error go no further than this listener.
 */
package com.fenrarex.canceled.addin.script.binding;

import com.fenrarex.canceled.addin.script.EventHost;
import com.fenrarex.ui.event.FormEvent;
import com.fenrarex.ui.event.FormListener;

/**
 * A control or form event handler: calls the script function name(sender, event).
 */
public class ScriptEventListener extends FormListener {
    private final ScriptCall call;

    public ScriptEventListener(EventHost host, String name) {
        call = new ScriptCall(host, null, name);
    }

    @Override
    public void onEvent(Object sender, FormEvent e) {
        call.call(sender, e);
    }
}
