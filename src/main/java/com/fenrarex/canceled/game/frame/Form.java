/*
 * Declares what a text-drawing control must offer: registration of touch, paint and state
 * handlers, and read access to its client rectangle, font settings and foreground colour.
 */
package com.fenrarex.canceled.game.frame;

import com.fenrarex.canceled.frame.AbstractEventHandler;
import com.fenrarex.core.geom.shape.Rect;
import com.fenrarex.ui.event.PaintListener;
import com.fenrarex.ui.event.TouchListener;

/**
 * A control a text is drawn into (its client rectangle, font and colour): every UiControl is one.
 */
public interface Form {
    void addTouchListener(TouchListener l);

    void addStateHandler(AbstractEventHandler handler);

    void addPaintListener(PaintListener l);

    Rect getClientRectangle();

    byte getFontSize();

    int getFontStyle();

    int getFontVariant();

    byte getFontType();

    int getForeColor();
}
