/*
 * Adds nothing to UiControl but its own clone, which builds a new Container and copies this one's
 * fields through copyFrom.
 */
package com.fenrarex.canceled.frame;

/**
 * A plain container of other controls (type 9 of a form file). Built by UiAddin.createControl for code 9; all
 * its data is read by UiControl.load.
 */
public class Container extends UiControl {
    @Override
    public Object clone() {
        Container c = new Container();
        c.copyFrom(this);
        return c;
    }
}
