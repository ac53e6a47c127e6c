/*
 * Forwards every paint to the script through ScriptCall, so the function runs once per painted
 * frame. A failing script is printed rather than stopping the paint.
 */
package com.fenrarex.canceled.addin.script.binding;

import com.fenrarex.canceled.addin.script.EventHost;
import com.fenrarex.ui.event.PaintEvent;
import com.fenrarex.ui.event.PaintListener;

/**
 * A paint handler of a control, run on every painted frame: calls the script function
 * name(control, paintEvent), with the owner object first when it was created for one.
 */
public class ScriptTimerListener extends PaintListener {
    private final ScriptCall call;

    public ScriptTimerListener(EventHost host, Object owner, String name) {
        call = new ScriptCall(host, owner, name);
    }

    @Override
    public void onPaint(Object sender, PaintEvent e) {
        call.call(sender, e);
    }
}
