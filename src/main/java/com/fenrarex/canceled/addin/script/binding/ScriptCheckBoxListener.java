package com.fenrarex.canceled.addin.script.binding;

import com.fenrarex.canceled.addin.script.EventHost;
import com.fenrarex.ui.event.MouseEvent;
import com.fenrarex.ui.event.TouchListener;

/**
 * A touch handler of a check box: calls the script function name(control, mouseEvent).
 */
public class ScriptCheckBoxListener extends TouchListener {
    private final EventHost host;
    private final String name;

    public ScriptCheckBoxListener(EventHost host, String name) {
        this.host = host;
        this.name = name;
    }

    @Override
    public void handle(Object sender, MouseEvent e) {
        ScriptRunnable.call(host, null, name, sender, e);
    }
}
