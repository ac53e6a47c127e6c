/*
 * Forwards each key press and release to the script through a ScriptCall with no owner; keyCode
 * arrives as a number and down as a boolean.
 */
package com.fenrarex.canceled.addin.script.binding;

import com.fenrarex.canceled.addin.script.EventHost;
import com.fenrarex.gui.control.KeyListener;

/**
 * A key handler of a control: calls the script function name(control, keyCode, down).
 */
public class ScriptTextFieldListener extends KeyListener {
    private final ScriptCall call;

    public ScriptTextFieldListener(EventHost host, String name) {
        call = new ScriptCall(host, null, name);
    }

    @Override
    public void onKey(Object sender, int keyCode, boolean down) {
        call.call(sender, keyCode, down);
    }
}
