package com.fenrarex.canceled.frame;

/**
 * A picture: shows its frames, image or data (type 1 of a form file). Built by UiAddin.createControl for code 1; all
 * its data is read by UiControl.load.
 */
public class PictureBox extends UiControl {
    @Override
    public Object clone() {
        PictureBox c = new PictureBox();
        c.copyFrom(this);
        return c;
    }
}
