/*
 * Turns a release that lands on the button into a CONFIRM event for the parent form.
 */
package com.fenrarex.canceled.frame;

import com.fenrarex.gui.control.Control;
import com.fenrarex.ui.event.FormEvent;
import com.fenrarex.ui.event.MouseEvent;

/**
 * The action button of a form (type 12 of a form file): a tap on it, while it is enabled,
 * confirms the form it belongs to (the form's confirm listener runs, then the form closes).
 */
public class ActionButton extends UiControl {
    @Override
    public void handleMouseRelease(MouseEvent e) {
        // The hit test is taken before the superclass handles the release. Only a Dialog parent
        // gets the event, and its handleEvent sends CONFIRM straight to confirm.
        boolean tap = hitTest(e.getX(), e.getY());
        super.handleMouseRelease(e);
        Control form = getParentForm();
        if (tap && isEnabled() && form instanceof Dialog) {
            ((Dialog) form).handleEvent(new FormEvent(FormEvent.CONFIRM));
        }
    }

    @Override
    public Object clone() {
        ActionButton c = new ActionButton();
        c.copyFrom(this);
        return c;
    }
}
