// Stand-in for the maker's UI toolkit (com.fenrarex.ui.event.SelectEvent): an item of a list was chosen.
package com.fenrarex.ui.event;

public class SelectEvent {
    public SelectEvent(int index, Object item) {
    }
}
