/*
 * Adds to DialogItem a numeric text with a style code, a painter overload placed by rectangle, and
 * three calls that clear painters, actions and shapes.
 */
package com.fenrarex.canceled.core.frame;

/**
 * A slot of an item list as the item bag fills it: every UiControl is one (list items are
 * DialogItems too). The painter is drawn centred in the rectangle (x, y, w, h) of the control.
 */
public interface SlotControl extends DialogItem {
    void setDigitalText(int value, short style);

    void addUIPainter(Object painter, int x, int y, int w, int h);

    void clearUIPainters();

    void clearUIActions();

    void clearShapes();
}
