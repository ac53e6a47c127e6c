/*
 * Clips its children while painting. On a vertical drag, it shifts every child by the same clamped
 * amount before the usual touch handling runs.
 */
package com.fenrarex.canceled.frame;

import com.fenrarex.gui.control.Control;
import com.fenrarex.transfer.graphics.Canvas;
import com.fenrarex.ui.event.MouseEvent;
import com.fenrarex.ui.event.PaintEvent;

import java.util.Hashtable;
import java.util.List;

/**
 * A scrolling area (type 7 of a form file): its children are clipped to its bounds, and dragging
 * on it or on any control inside it moves them vertically, no further than the content reaches.
 */
public class ScrollView extends UiControl {
    @Override
    public void paint(PaintEvent e) {
        Canvas g = e.getGraphics();
        g.save();
        // The clip is set in the control's own coordinates and undone by restore, so painting
        // after this one is not clipped.
        g.setClip(0, 0, getWidth(), getHeight());
        super.paint(e);
        g.restore();
    }

    @Override
    protected boolean handleMouseEvent(MouseEvent e, int pointerId, int mx, int my, int dx, int dy,
                                       Hashtable<Integer, Control> pressed) {
        List<?> children = getControls();
        if (children != null && !children.isEmpty() && dy != 0) {
            int top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;
            for (Object o : children) {
                Control c = (Control) o;
                top = Math.min(top, c.getTop());
                bottom = Math.max(bottom, c.getTop() + c.getHeight());
            }
            // The shift is clamped so content never scrolls past its edges: dragging down stops
            // when the topmost child reaches 0, dragging up when the lowest bottom reaches the
            // view height. Example: height 100 with children spanning -30 to 150 gives dy 50 → 30
            // and dy -80 → -50.
            int shift = dy > 0 ? Math.min(dy, Math.max(0, -top)) : Math.max(dy, Math.min(0, getHeight() - bottom));
            for (Object o : children) {
                Control c = (Control) o;
                c.setTop(c.getTop() + shift);
            }
        }
        return super.handleMouseEvent(e, pointerId, mx, my, dx, dy, pressed);
    }

    @Override
    public Object clone() {
        ScrollView c = new ScrollView();
        c.copyFrom(this);
        return c;
    }
}
