package com.fenrarex.canceled.frame;

/**
 * A text field (type 5 of a form file); its text is set through setText. Built by UiAddin.createControl for code 5; all
 * its data is read by UiControl.load.
 */
public class TextInput extends UiControl {
    @Override
    public Object clone() {
        TextInput c = new TextInput();
        c.copyFrom(this);
        return c;
    }
}
