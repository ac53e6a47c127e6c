// Stand-in for the maker's UI toolkit (com.fenrarex.gui.control.KeyListener): told when a key goes
// down or up while its control is focused.
package com.fenrarex.gui.control;

import com.fenrarex.gui.core.Handler;

public abstract class KeyListener implements Handler {
    public abstract void onKey(Object sender, int keyCode, boolean down);
}
