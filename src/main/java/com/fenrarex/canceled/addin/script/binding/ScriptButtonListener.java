package com.fenrarex.canceled.addin.script.binding;

import com.fenrarex.canceled.addin.script.EventHost;
import com.fenrarex.ui.event.MouseEvent;
import com.fenrarex.ui.event.TouchListener;

/**
 * A touch handler of a control: calls the script function name(control, mouseEvent), with the
 * owner object first when it was created for one.
 */
public class ScriptButtonListener extends TouchListener {
    private final EventHost host;
    private final Object owner;
    private final String name;

    public ScriptButtonListener(EventHost host, Object owner, String name) {
        this.host = host;
        this.owner = owner;
        this.name = name;
    }

    @Override
    public void handle(Object sender, MouseEvent e) {
        ScriptRunnable.call(host, owner, name, sender, e);
    }
}
