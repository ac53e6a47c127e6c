package com.fenrarex.canceled.frame;

/**
 * A text label (type 2 of a form file). Built by UiAddin.createControl for code 2; all
 * its data is read by UiControl.load.
 */
public class LabelBox extends UiControl {
    @Override
    public Object clone() {
        LabelBox c = new LabelBox();
        c.copyFrom(this);
        return c;
    }
}
