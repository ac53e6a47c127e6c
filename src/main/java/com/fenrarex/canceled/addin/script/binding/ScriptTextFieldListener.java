package com.fenrarex.canceled.addin.script.binding;

import com.fenrarex.canceled.addin.script.EventHost;
import com.fenrarex.gui.control.KeyListener;

/**
 * A key handler of a control: calls the script function name(control, keyCode, down).
 */
public class ScriptTextFieldListener extends KeyListener {
    private final EventHost host;
    private final String name;

    public ScriptTextFieldListener(EventHost host, String name) {
        this.host = host;
        this.name = name;
    }

    @Override
    public void onKey(Object sender, int keyCode, boolean down) {
        ScriptRunnable.call(host, null, name, sender, keyCode, down);
    }
}
