/*
 * Forwards action events to the script through a ScriptCall with no owner, sender first. The
 * function's result is dropped, and a failing script is printed rather than thrown to the control.
 */
package com.fenrarex.canceled.addin.script.binding;

import com.fenrarex.canceled.addin.script.EventHost;
import com.fenrarex.canceled.frame.AbstractActionHandler;
import com.fenrarex.canceled.frame.ActionEvent;
import com.fenrarex.gui.core.Handler;

/**
 * An action handler of a control: calls the script function name(sender, actionEvent).
 */
public class ScriptPanelListener extends AbstractActionHandler implements Handler {
    private final ScriptCall call;

    public ScriptPanelListener(EventHost host, String name) {
        call = new ScriptCall(host, null, name);
    }

    @Override
    public void onAction(Object sender, ActionEvent e) {
        call.call(sender, e);
    }
}
