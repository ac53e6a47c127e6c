/*
 * Extends Form with width and height, setters for text, colour and font size, and removal of the
 * base paint event.
 */
package com.fenrarex.canceled.game.frame;

/**
 * A label control: every UiControl is one.
 */
public interface Label extends Form {
    void removeBasePaintEvent();

    int getWidth();

    int getHeight();

    void setForeColor(int color);

    void setFontSize(byte size);

    void setText(String text);
}
