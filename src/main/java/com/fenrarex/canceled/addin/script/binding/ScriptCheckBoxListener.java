/*
 * Passes each touch to the script through a ScriptCall with no owner; unlike ScriptButtonListener
 * it never takes an owner, so the function always gets exactly the control and the event.
 */
package com.fenrarex.canceled.addin.script.binding;

import com.fenrarex.canceled.addin.script.EventHost;
import com.fenrarex.ui.event.MouseEvent;
import com.fenrarex.ui.event.TouchListener;

/**
 * A touch handler of a check box: calls the script function name(control, mouseEvent).
 */
public class ScriptCheckBoxListener extends TouchListener {
    private final ScriptCall call;

    public ScriptCheckBoxListener(EventHost host, String name) {
        call = new ScriptCall(host, null, name);
    }

    @Override
    public void handle(Object sender, MouseEvent e) {
        call.call(sender, e);
    }
}
