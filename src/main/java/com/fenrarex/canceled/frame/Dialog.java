/*
 * Adds a form's lifecycle and touch routing to the UiControl tree. initialize fires the single
 * load listener, then the general load events, and only then clears the loading flag. The three
 * onMouse methods share one pressedControls table keyed by pointer id. close marks the form as
 * closing once and asks the addin to close it along with the forms above it. dispose tells the
 * dispose listeners, hands back animation ids, and clears handlers and listeners before the tree
 * goes.
 */
package com.fenrarex.canceled.frame;

import com.fenrarex.gui.control.Control;
import com.fenrarex.transfer.graphics.Canvas;
import com.fenrarex.ui.event.DisposeListener;
import com.fenrarex.ui.event.EventHub;
import com.fenrarex.ui.event.FormEvent;
import com.fenrarex.ui.event.FormListener;
import com.fenrarex.ui.event.MouseEvent;
import com.fenrarex.ui.event.PaintEvent;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A form (window): the root control of a tree loaded from a "<id>.u" file (type 4) or made in
 * code. showDialog queues it on the UI addin, which initializes and activates it on the next
 * render, paints it every frame through beforePaint and hands it touches; close queues it for
 * disposal, which the addin carries out on the next render.
 */
public class Dialog extends UiControl {
    /**
     * Group keys for addListener and listenersOf, which keep form listeners and dispose listeners
     * in separate lists.
     */
    private static final String FORM = "form", DISPOSE = "dispose";

    /** Told of every touch the form receives (screen coordinates). */
    public abstract static class MouseHandler {
        public abstract void onMouse(MouseEvent e);
    }

    /**
     * Ids checked by usesAnimation and handed back to the addin on dispose; null means the form
     * uses none.
     */
    private short[] animationIDs;
    private FormListener loadListener;
    private FormListener confirmListener;
    /**
     * closing keeps close from running twice; loading stays true until initialize has fired every
     * load listener.
     */
    private boolean closing;
    private boolean loading = true;
    /**
     * Both are final: a touch the form takes never goes on below, and a touch outside it always
     * does.
     */
    private final boolean mousePenetrate = false;
    private final boolean mousePenetrateOutside = true;
    /**
     * Passed to mouseDown, mouseMove and mouseUp alike, keyed by pointer id, so each pointer's
     * later events are handled against the same table.
     */
    private final Hashtable<Integer, Control> pressedControls = new Hashtable<>();
    private final List<MouseHandler> mouseHandlers = new ArrayList<>();
    /** Set when a handler was added with exclusive mouse events: the controls then get none. */
    private boolean handlersOnly;

    public Dialog() {
    }

    public Dialog(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    /** The form's name, so the load event can name the script function after it. */
    @Override
    public String toString() {
        return getName();
    }

    public void showDialog() {
        setVisible(true);
        UiAddin.getInstance().addPendingForm(this);
    }

    public void hide() {
        setVisible(false);
    }

    /** Tells the form listeners and queues the form (and every form above it) for disposal. */
    public void close() {
        // A second close, or one after dispose, does nothing, so CLOSE reaches the form listeners
        // at most once.
        if (closing || isDisposed()) {
            return;
        }
        closing = true;
        fireForm(new FormEvent(FormEvent.CLOSE));
        UiAddin.getInstance().closeFormsAbove(this);
    }

    public boolean isClosing() {
        return closing;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Run by the addin when the form is pushed: restarts the animations and fires the load events. */
    public void initialize(FormEvent e) {
        // resetAsc runs before any listener. The load listener runs before the general load
        // listeners, and loading turns false only after both.
        resetAsc();
        if (loadListener != null) {
            loadListener.onEvent(this, e);
        }
        fireLoad(e);
        loading = false;
    }

    public void activate(FormEvent e) {
        fireActivated(e);
    }

    public void refresh() {
        invalidate();
    }

    /** CANCEL closes the form, CONFIRM confirms it; every event goes to the form listeners. */
    public void handleEvent(FormEvent e) {
        // CONFIRM never reaches the form listeners here; confirm tells only the confirm listener
        // and then closes the form.
        if (e.getType() == FormEvent.CONFIRM) {
            confirm();
            return;
        }
        fireForm(e);
        // This compares by reference against the FormEvent.CANCEL object, so only that object
        // closes the form, and only after the listeners have seen it.
        if (e == FormEvent.CANCEL) {
            close();
        }
    }

    /** Tells the confirm listener, then closes the form. */
    public void confirm() {
        // The confirm listener runs while the form is still open; close then fires CLOSE to the
        // form listeners.
        if (confirmListener != null) {
            confirmListener.onEvent(this, new FormEvent(FormEvent.CONFIRM));
        }
        close();
    }

    private void fireForm(FormEvent e) {
        for (Object l : listenersOf(FORM)) {
            ((FormListener) l).onEvent(this, e);
        }
    }

    /** Runs the per-frame work of the form's controls, then paints the form at its position. */
    public void beforePaint(PaintEvent e) {
        // updateTree runs first so this frame's changes are painted in the same frame. The canvas
        // is shifted to the form's left and top so controls paint in form coordinates, then
        // shifted back so the next form starts from the same origin.
        updateTree();
        Canvas g = e.getGraphics();
        g.translate(getLeft(), getTop());
        paint(e);
        g.translate(-getLeft(), -getTop());
    }

    /** Returns whether the press landed on the form. */
    public boolean onMouseDown(MouseEvent e, int pointerId) {
        // A press outside the form returns false at once, and neither handlers nor controls hear
        // it. Handlers hear it before the controls. With handlersOnly set, the controls get
        // nothing, yet true is still returned.
        if (!hitTest(e.getX(), e.getY())) {
            return false;
        }
        notifyHandlers(e);
        if (!handlersOnly) {
            mouseDown(e, pointerId, pressedControls);
        }
        return true;
    }

    public void onMouseUp(MouseEvent e, int pointerId) {
        // Unlike a press, a release is not hit-tested, and handlersOnly does not hold it back from
        // the controls.
        notifyHandlers(e);
        mouseUp(e, pointerId, pressedControls);
    }

    /** Returns whether a control of the form holds the pointer (or the form takes moves itself). */
    public boolean onMouseMove(MouseEvent e, int pointerId, int mx, int my, int dx, int dy) {
        notifyHandlers(e);
        boolean taken = mouseMove(e, pointerId, mx, my, dx, dy, pressedControls);
        // && binds tighter than ||: with handlersOnly set, a move over the form counts as taken
        // even if no control took it.
        return taken || handlersOnly && hitTest(e.getX(), e.getY());
    }

    private void notifyHandlers(MouseEvent e) {
        // The loop runs over a copy, so a handler that adds a handler while being called does not
        // disturb it.
        for (MouseHandler h : mouseHandlers.toArray(new MouseHandler[0])) {
            h.onMouse(e);
        }
    }

    /** Whether a touch the form took still goes on to the forms below. */
    public boolean isMousePenetrate() {
        return mousePenetrate;
    }

    /** Whether a touch outside the form goes on to the forms below. */
    public boolean isMousePenetrateOutside() {
        return mousePenetrateOutside;
    }

    /** Finds a control by name; a path "a/b" (or "a.b") names one control per level. */
    public Control getControl(String path) {
        // Example: "a/b" splits into a then b; a is searched from the form, then b from under a. A
        // name that matches no control gives null.
        Control c = this;
        for (String name : path.split("[/.]")) {
            c = find(c, name);
            if (c == null) {
                return null;
            }
        }
        return c;
    }

    /**
     * All direct children are compared before any subtree is searched, so a direct child wins over
     * a deeper control with the same name. Within a level, the first match in list order is
     * returned.
     */
    private static Control find(Control parent, String name) {
        List<?> children = parent.getControls();
        if (children == null) {
            return null;
        }
        for (Object o : children) {
            if (name.equals(((Control) o).getName())) {
                return (Control) o;
            }
        }
        for (Object o : children) {
            Control c = find((Control) o, name);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    public void setAnimationIDs(short[] ids) {
        this.animationIDs = ids;
    }

    /**
     * A linear scan over the ids; it returns false when no ids were set.
     */
    public boolean usesAnimation(short id) {
        if (animationIDs != null) {
            for (short a : animationIDs) {
                if (a == id) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setLoadListener(FormListener l) {
        this.loadListener = l;
    }

    public void setConfirmListener(FormListener l) {
        this.confirmListener = l;
    }

    public void addFormListener(FormListener l) {
        addListener(FORM, l);
    }

    public void addDisposeListener(DisposeListener l) {
        addListener(DISPOSE, l);
    }

    /** exclusive: the form's controls get no touches, only the handlers. */
    public void addMouseListener(MouseHandler h, boolean exclusive) {
        mouseHandlers.add(h);
        // Once any handler asks for exclusive events, handlersOnly stays true; nothing here sets
        // it back.
        handlersOnly |= exclusive;
    }

    /** Tells the dispose listeners, drops the animation ids no other form uses, then disposes the tree. */
    @Override
    public void dispose() {
        // A second dispose does nothing, so the dispose listeners are told only once.
        if (isDisposed()) {
            return;
        }
        for (Object l : listenersOf(DISPOSE)) {
            ((DisposeListener) l).onDispose(this, new EventHub());
        }
        if (animationIDs != null) {
            for (short id : animationIDs) {
                UiAddin.getInstance().removeAnimationIfUnused(id);
            }
        }
        mouseHandlers.clear();
        pressedControls.clear();
        loadListener = null;
        confirmListener = null;
        // The superclass disposes the tree last, after the listeners have seen the form still
        // whole.
        super.dispose();
    }
}
