package com.fenrarex.canceled.addin.script.binding;

import com.fenrarex.canceled.addin.script.EventHost;
import com.fenrarex.canceled.frame.AbstractEventHandler;
import com.fenrarex.canceled.frame.StateMessage;
import com.fenrarex.gui.core.Handler;

/**
 * A state handler of a control: calls the script function name(control, stateMessage).
 */
public class ScriptLabelListener extends AbstractEventHandler implements Handler {
    private final EventHost host;
    private final String name;

    public ScriptLabelListener(EventHost host, String name) {
        this.host = host;
        this.name = name;
    }

    @Override
    public void onEvent(Object control, StateMessage msg) {
        ScriptRunnable.call(host, null, name, control, msg);
    }
}
