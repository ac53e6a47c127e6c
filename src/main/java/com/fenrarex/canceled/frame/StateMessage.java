/*
 * A holder filled through its two setters before it is sent; nothing here checks the values
 * against the listed states.
 */
package com.fenrarex.canceled.frame;

/**
 * Sent by a UiControl to its state handlers when its frame state changes: the state it left
 * (getType) and the state it entered (getState). States: 0 intro, 1 normal, 2 pressed, 3 checked,
 * 4 disabled.
 */
public class StateMessage {
    private byte oldState;
    private byte newState;

    public void setOldState(byte state) {
        this.oldState = state;
    }

    public void setNewState(byte state) {
        this.newState = state;
    }

    /** The state that was left. */
    public int getType() {
        return oldState;
    }

    /** The state that was entered. */
    public int getState() {
        return newState;
    }
}
