// Stand-in for the maker's UI toolkit (com.fenrarex.ui.event.SelectEvent): an item of a list was chosen.
package com.fenrarex.ui.event;

public class SelectEvent {
    private final int index;
    private final Object item;

    public SelectEvent(int index, Object item) {
        this.index = index;
        this.item = item;
    }

    public int getIndex() { return index; }
    public Object getItem() { return item; }
}
