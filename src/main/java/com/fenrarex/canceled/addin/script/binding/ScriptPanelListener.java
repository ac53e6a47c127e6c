package com.fenrarex.canceled.addin.script.binding;

import com.fenrarex.canceled.addin.script.EventHost;
import com.fenrarex.canceled.frame.AbstractActionHandler;
import com.fenrarex.canceled.frame.ActionEvent;
import com.fenrarex.gui.core.Handler;

/**
 * An action handler of a control: calls the script function name(sender, actionEvent).
 */
public class ScriptPanelListener extends AbstractActionHandler implements Handler {
    private final EventHost host;
    private final String name;

    public ScriptPanelListener(EventHost host, String name) {
        this.host = host;
        this.name = name;
    }

    @Override
    public void onAction(Object sender, ActionEvent e) {
        ScriptRunnable.call(host, null, name, sender, e);
    }
}
