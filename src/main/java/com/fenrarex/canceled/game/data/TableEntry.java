/*
 * Keeps the option id array exactly as given; getIds and getOptionTextIds return that same array.
 */
package com.fenrarex.canceled.game.data;

/**
 * A choice: its prompt (the name), the text ids of its options and the option last chosen
 * (-1 none yet), which conditions test with getState.
 */
public class TableEntry extends NamedEntry {
    private final int[] optionTextIds;
    private byte state = -1;

    public TableEntry(String name, int[] optionTextIds) {
        super(name);
        this.optionTextIds = optionTextIds;
    }

    public String getPrompt() {
        return getName();
    }

    public int[] getOptionTextIds() {
        return optionTextIds;
    }

    public int[] getIds() {
        return optionTextIds;
    }

    public void choose(int index) {
        // The index is stored as a byte, so 255 becomes -1, which looks the same as never chosen.
        state = (byte) index;
    }

    public void setSelectedIndex(int index) {
        choose(index);
    }

    public byte getState() {
        return state;
    }
}
