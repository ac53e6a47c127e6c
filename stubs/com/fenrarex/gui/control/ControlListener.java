// Stand-in for the maker's UI toolkit (com.fenrarex.gui.control.ControlListener): told when a child
// control is added to or removed from its parent.
package com.fenrarex.gui.control;

import com.fenrarex.gui.core.Handler;

public abstract class ControlListener implements Handler {
    public abstract void onControl(Object parent, Control child);
}
