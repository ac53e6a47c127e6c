package com.fenrarex.canceled.addin.script.binding;

import com.fenrarex.canceled.addin.script.EventHost;
import com.fenrarex.ui.event.FormEvent;
import com.fenrarex.ui.event.FormListener;

/**
 * A control or form event handler: calls the script function name(sender, event).
 */
public class ScriptEventListener extends FormListener {
    private final EventHost host;
    private final String name;

    public ScriptEventListener(EventHost host, String name) {
        this.host = host;
        this.name = name;
    }

    @Override
    public void onEvent(Object sender, FormEvent e) {
        ScriptRunnable.call(host, null, name, sender, e);
    }
}
