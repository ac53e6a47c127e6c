/*
 * Adds nothing to UiControl but its own clone, which makes a new AnimationView and copies this
 * one's fields through copyFrom.
 */
package com.fenrarex.canceled.frame;

/**
 * Shows an animation through its frame slots (type 10 of a form file). Built by UiAddin.createControl for code 10; all
 * its data is read by UiControl.load.
 */
public class AnimationView extends UiControl {
    @Override
    public Object clone() {
        AnimationView c = new AnimationView();
        c.copyFrom(this);
        return c;
    }
}
