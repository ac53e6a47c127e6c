/*
 * Forwards each touch on a control to a script function through ScriptCall, which puts the owner
 * first and prints script errors instead of throwing them.
 */
package com.fenrarex.canceled.addin.script.binding;

import com.fenrarex.canceled.addin.script.EventHost;
import com.fenrarex.ui.event.MouseEvent;
import com.fenrarex.ui.event.TouchListener;

/**
 * A touch handler of a control: calls the script function name(control, mouseEvent), with the
 * owner object first when it was created for one.
 */
public class ScriptButtonListener extends TouchListener {
    private final ScriptCall call;

    /**
     * owner may be null, in which case the script gets only (control, mouseEvent).
     */
    public ScriptButtonListener(EventHost host, Object owner, String name) {
        call = new ScriptCall(host, owner, name);
    }

    @Override
    public void handle(Object sender, MouseEvent e) {
        call.call(sender, e);
    }
}
