// Stand-in for the maker's UI toolkit (com.fenrarex.ui.event.FormListener): receives form and
// control events (load, close, timers, animation ends, focus, move, resize, ...). The toolkit
// calls onEvent; by default onEvent forwards to onForm, so a subclass overrides either one.
package com.fenrarex.ui.event;

import com.fenrarex.gui.core.Handler;

public abstract class FormListener implements Handler {
    public void onEvent(Object sender, FormEvent e) {
        onForm(sender, e);
    }

    public void onForm(Object sender, FormEvent e) {
    }
}
