// Stand-in for the maker's UI toolkit (com.fenrarex.ui.event.TouchListener): receives touch events
// of an element. The toolkit calls handle; by default handle forwards to onTouch, so a subclass
// overrides either one.
package com.fenrarex.ui.event;

import com.fenrarex.gui.core.Handler;

public abstract class TouchListener implements Handler {
    public void handle(Object sender, MouseEvent e) {
        onTouch(sender, e);
    }

    public void onTouch(Object sender, MouseEvent e) {
    }
}
