/*
 * Forwards child additions and removals to one script function through a ScriptCall with no owner.
 * The arguments (parent, child) carry no sign of which of the two changes happened.
 */
package com.fenrarex.canceled.addin.script.binding;

import com.fenrarex.canceled.addin.script.EventHost;
import com.fenrarex.gui.control.Control;
import com.fenrarex.gui.control.ControlListener;

/**
 * Told when a child is added to or removed from a control: calls the script function name(parent, child).
 */
public class ScriptGroupListener extends ControlListener {
    private final ScriptCall call;

    public ScriptGroupListener(EventHost host, String name) {
        call = new ScriptCall(host, null, name);
    }

    @Override
    public void onControl(Object parent, Control child) {
        call.call(parent, child);
    }
}
