// Stand-in for the maker's UI toolkit (com.fenrarex.ui.event.DisposeListener): told when an
// element is disposed.
package com.fenrarex.ui.event;

import com.fenrarex.gui.core.Handler;

public abstract class DisposeListener implements Handler {
    public abstract void onDispose(Object sender, EventHub e);
}
