/*
 * Manages a list of item controls. The first child read from the file is held back as a template.
 * Every item, whether read or added, gets the same itemTap interceptor, which turns a touch into
 * select with that item's index in getControls. select stores the index and tells the select
 * listeners.
 */
package com.fenrarex.canceled.frame;

import com.fenrarex.canceled.core.frame.DialogItem;
import com.fenrarex.gui.control.Control;
import com.fenrarex.ui.event.MouseEvent;
import com.fenrarex.ui.event.SelectEvent;
import com.fenrarex.ui.event.SelectListener;
import com.fenrarex.ui.event.TouchListener;

import java.io.DataInputStream;
import java.util.List;

/**
 * A list (type 6 of a form file). The first child read from the file is the item template
 * (getSrcListItem), kept out of the list; the other children are the list's items. Items added
 * later are stacked below the last one. A tap on an item selects it and tells the select
 * listeners.
 */
public class DialogOption extends UiControl {
    private static final String SELECT = "select";
    private UiControl srcListItem;
    /**
     * Stays -1 until the first select, and is not reset when items are added.
     */
    private int selectedIndex = -1;

    private final TouchListener itemTap = new TouchListener() {
        @Override
        public void onTouch(Object sender, MouseEvent e) {
            List<?> items = getControls();
            // The index comes from looking up the sender object; a sender that is not among the
            // children gives -1 and is ignored.
            int index = items == null ? -1 : items.indexOf(sender);
            if (index >= 0) {
                select(index);
            }
        }
    };

    @Override
    protected void readChildren(UiAddin creator, DataInputStream stream) throws Exception {
        super.readChildren(creator, stream);
        List<?> items = getControls();
        if (items != null && !items.isEmpty()) {
            // The template is removed from the list, so the indexes passed to select count from
            // the first real item.
            srcListItem = (UiControl) items.get(0);
            removeControl(srcListItem);
            for (Object item : items) {
                ((Control) item).addTouchInterceptor(itemTap);
            }
        }
    }

    public UiControl getSrcListItem() {
        return srcListItem;
    }

    /** Appends item below the last item (or at the template's place for the first). */
    public void add(DialogItem item) {
        UiControl c = (UiControl) item;
        List<?> items = getControls();
        // Example: if the last item has top 40 and height 20, the new item goes at top 60 with the
        // same left. With no items and no template, the item keeps its own position.
        if (items != null && !items.isEmpty()) {
            Control last = (Control) items.get(items.size() - 1);
            c.setLeft(last.getLeft());
            c.setTop(last.getTop() + last.getHeight());
        } else if (srcListItem != null) {
            c.setLeft(srcListItem.getLeft());
            c.setTop(srcListItem.getTop());
        }
        c.addTouchInterceptor(itemTap);
        addControl(c);
    }

    public void select(int index) {
        selectedIndex = index;
        SelectEvent e = new SelectEvent(index, getControl(index));
        for (Object l : listenersOf(SELECT)) {
            ((SelectListener) l).onSelect(this, e);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void addSelectListener(SelectListener l) {
        addListener(SELECT, l);
    }

    @Override
    public Object clone() {
        DialogOption c = new DialogOption();
        c.copyFrom(this);
        // The copy shares the template by reference; it is not cloned.
        c.srcListItem = srcListItem;
        return c;
    }
}
