/*
 * Forwards state messages to the script through a ScriptCall with no owner, control first. The
 * function's return value is dropped, and a failing script is printed rather than thrown into the
 * control.
 */
package com.fenrarex.canceled.addin.script.binding;

import com.fenrarex.canceled.addin.script.EventHost;
import com.fenrarex.canceled.frame.AbstractEventHandler;
import com.fenrarex.canceled.frame.StateMessage;
import com.fenrarex.gui.core.Handler;

/**
 * A state handler of a control: calls the script function name(control, stateMessage).
 */
public class ScriptLabelListener extends AbstractEventHandler implements Handler {
    private final ScriptCall call;

    public ScriptLabelListener(EventHost host, String name) {
        call = new ScriptCall(host, null, name);
    }

    @Override
    public void onEvent(Object control, StateMessage msg) {
        call.call(control, msg);
    }
}
