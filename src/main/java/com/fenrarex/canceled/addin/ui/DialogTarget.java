package com.fenrarex.canceled.addin.ui;

import com.fenrarex.canceled.game.frame.Form;

/**
 * The control of a dialog that a script hands to the engine to draw a message into: every
 * UiControl is one.
 */
public interface DialogTarget extends Form {
}
