// Stand-in for the maker's UI toolkit (com.fenrarex.ui.event.FormEvent): an event sent to a form
// (load, activate, close, confirm, cancel).
package com.fenrarex.ui.event;

public class FormEvent {
    public static final int NONE = 0, CONFIRM = 1, CANCEL_TYPE = 2, CLOSE = 3;
    public static final FormEvent CANCEL = new FormEvent(CANCEL_TYPE);
    private final int type;

    public FormEvent() { this(NONE); }
    public FormEvent(int type) { this.type = type; }
    public int getType() { return type; }
}
