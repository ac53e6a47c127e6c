package com.fenrarex.canceled.addin.ui;

import com.fenrarex.canceled.core.frame.TextBox;
import com.fenrarex.canceled.game.frame.Label;

/**
 * A label of a dialog that a script hands to the engine (a tap on it advances a message): every
 * UiControl is one.
 */
public interface DialogClick extends Label, TextBox {
}
