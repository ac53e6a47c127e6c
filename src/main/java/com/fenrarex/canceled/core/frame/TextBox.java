/*
 * One call, setText. It has the same signature as DialogItem's, so one class can satisfy both.
 */
package com.fenrarex.canceled.core.frame;

/**
 * A control showing a text: every UiControl is one.
 */
public interface TextBox {
    void setText(String text);
}
