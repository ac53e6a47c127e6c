/*
 * Three setters: text, an arbitrary tag object, and a painter object placed by an offset from the
 * centre. The interface fixes no return values and no call order.
 */
package com.fenrarex.canceled.core.frame;

/**
 * An item of a list (DialogOption): every UiControl is one, this names what the dialog actions
 * call on it. The painter is an item's data drawn over the control (a TipCallback draws itself),
 * shifted by (dx, dy) from its centre.
 */
public interface DialogItem {
    void setText(String text);

    void setTag(Object tag);

    void addUIPainter(Object painter, int dx, int dy);
}
