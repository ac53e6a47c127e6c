// Stand-in for the maker's UI toolkit (com.fenrarex.gui.control.InvalidateListener): told when a
// control is invalidated (refreshed).
package com.fenrarex.gui.control;

import com.fenrarex.gui.core.Handler;

public abstract class InvalidateListener implements Handler {
    public abstract void onInvalidate(Object sender);
}
