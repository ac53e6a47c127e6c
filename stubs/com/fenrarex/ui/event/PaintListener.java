// Stand-in for the maker's UI toolkit (com.fenrarex.ui.event.PaintListener): draws on an element
// after its own painting.
package com.fenrarex.ui.event;

import com.fenrarex.gui.core.Handler;

public abstract class PaintListener implements Handler {
    public abstract void onPaint(Object sender, PaintEvent e);
}
