// Stand-in for the maker's UI toolkit (com.fenrarex.ui.event.SelectListener): told when an item of
// a list is chosen.
package com.fenrarex.ui.event;

import com.fenrarex.gui.core.Handler;

public abstract class SelectListener implements Handler {
    public abstract void onSelect(Object sender, SelectEvent e);
}
