// Stand-in for the maker's UI toolkit (com.fenrarex.ui.control.DisplayElement): the base of every
// element of the UI tree. It holds the tree (parent, children in paint order by depth), the
// bounds (left/top relative to the parent), visibility, text, and the touch listeners; it paints
// itself at the canvas origin (the parent translates for each child) and finds the element under
// a screen point. Touch kinds: mouse listeners get every press/move/release on the element,
// press/move/release listeners one kind each, touch listeners one call per tap (a release on the
// element that took the press). Interceptors take the events of the whole subtree.
package com.fenrarex.ui.control;

import com.fenrarex.ui.event.MouseEvent;
import com.fenrarex.ui.event.PaintEvent;
import com.fenrarex.ui.event.PaintListener;
import com.fenrarex.ui.event.TouchListener;
import com.fenrarex.transfer.graphics.Canvas;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public abstract class DisplayElement {
    protected static final String MOUSE = "mouse", TOUCH = "touch", PRESS = "press", MOVE = "move",
            RELEASE = "release", INTERCEPT_MOUSE = "imouse", INTERCEPT_TOUCH = "itouch", PAINT = "paint";

    private DisplayElement parent;
    private List<DisplayElement> children;
    private int left, top, width, height;
    private boolean visible = true;
    private boolean basePaint = true;
    private boolean disposed;
    /** 0 normal, 1 takes no input (the element itself; children decide for themselves), 2 marked. */
    private int state;
    protected String text;
    protected int digitalValue;
    protected short digitalStyle = -1;
    private final Hashtable<String, List<Object>> listeners = new Hashtable<>();

    protected DisplayElement() {
    }

    protected DisplayElement(int x, int y, int width, int height) {
        this.left = x;
        this.top = y;
        this.width = width;
        this.height = height;
    }

    // ---- listener registry shared by every kind ----
    protected void addListener(String kind, Object l) {
        if (l == null) return;
        List<Object> ls = listeners.get(kind);
        if (ls == null) listeners.put(kind, ls = new ArrayList<>());
        if (!ls.contains(l)) ls.add(l);
    }

    protected void removeListener(String kind, Object l) {
        List<Object> ls = listeners.get(kind);
        if (ls != null && l != null) ls.remove(l);
    }

    /** A copy, so a listener may add or remove listeners while it runs. */
    protected Object[] listenersOf(String kind) {
        List<Object> ls = listeners.get(kind);
        return ls == null || ls.isEmpty() ? new Object[0] : ls.toArray();
    }

    protected boolean hasListeners(String kind) {
        List<Object> ls = listeners.get(kind);
        return ls != null && !ls.isEmpty();
    }

    protected void clearListeners() {
        listeners.clear();
    }

    // ---- tree ----
    public DisplayElement getParent() { return parent; }

    /** The children in paint order, or null for an element that never had any. */
    @SuppressWarnings({"rawtypes"})
    public List getControls() { return children; }

    public boolean isContainer() { return children != null; }

    protected void addChild(DisplayElement child) {
        if (children == null) children = new ArrayList<>();
        if (child.parent != null) child.parent.removeChild(child, false);
        child.parent = this;
        int i = children.size();
        while (i > 0 && children.get(i - 1).getDepth() > child.getDepth()) i--;
        children.add(i, child);
    }

    public void removeChild(DisplayElement child, boolean dispose) {
        if (children != null && children.remove(child)) child.parent = null;
        if (dispose) child.dispose();
    }

    protected int getDepth() { return 0; }

    public DisplayElement getParentForm() {
        if (parent == null) return null;
        DisplayElement e = parent;
        while (e.parent != null) e = e.parent;
        return e;
    }

    // ---- bounds ----
    public int getLeft() { return left; }
    public int getTop() { return top; }
    public void setLeft(int left) { this.left = left; }
    public void setTop(int top) { this.top = top; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    protected void applyWidth(int width) { this.width = width; }
    protected void applyHeight(int height) { this.height = height; }
    public void setWidth(int width) { applyWidth(width); }
    public void setHeight(int height) { applyHeight(height); }

    public int getLeftToScreen() { return parent == null ? left : parent.getLeftToScreen() + left; }
    public int getTopToScreen() { return parent == null ? top : parent.getTopToScreen() + top; }

    /** Whether the screen point lies on this element. */
    public boolean hitTest(int sx, int sy) {
        int x = sx - getLeftToScreen(), y = sy - getTopToScreen();
        return x >= 0 && y >= 0 && x < width && y < height;
    }

    /** Whether the screen point lies in the client area (here: the whole element). */
    public boolean isInClient(int sx, int sy) { return hitTest(sx, sy); }

    // ---- visibility, state, text ----
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public void setState(int state) { this.state = state; }
    public int getState() { return state; }
    public boolean isDisposed() { return disposed; }

    public void setText(String text) { this.text = text; this.digitalStyle = -1; }
    public String getText() { return text; }

    /** Shows a number; style is kept for painters that draw digits, the text shows the value. */
    public void setDigitalText(int value, short style) {
        this.text = String.valueOf(value);
        this.digitalValue = value;
        this.digitalStyle = style;
    }

    /** Stops the element's own painting (background, frames, text); paint listeners still draw. */
    public void removeBasePaintEvent() { basePaint = false; }

    // ---- painting ----
    /** Paints the element at the canvas origin, then its visible children at their offsets. */
    public void paint(PaintEvent e) {
        if (disposed) return;
        if (basePaint) onPaint(e);
        for (Object l : listenersOf(PAINT)) ((PaintListener) l).onPaint(this, e);
        if (children != null) {
            Canvas g = e.getGraphics();
            for (Object o : children.toArray()) {
                DisplayElement c = (DisplayElement) o;
                if (!c.isVisible()) continue;
                g.translate(c.left, c.top);
                c.paint(e);
                g.translate(-c.left, -c.top);
            }
        }
        if (basePaint) onPaintOverlay(e);
    }

    protected void onPaint(PaintEvent e) {
    }

    protected void onPaintOverlay(PaintEvent e) {
    }

    public void addPaintListener(PaintListener l) { addListener(PAINT, l); }
    public void removePaintListener(PaintListener l) { removeListener(PAINT, l); }

    // ---- touch ----
    /** The deepest visible element under the screen point that takes input, or null. */
    public DisplayElement findTarget(int sx, int sy) {
        if (!visible || disposed || !hitTest(sx, sy)) return null;
        if (state != 1 && (hasListeners(INTERCEPT_MOUSE) || hasListeners(INTERCEPT_TOUCH))) return this;
        if (children != null)
            for (int i = children.size() - 1; i >= 0; i--) {
                DisplayElement t = children.get(i).findTarget(sx, sy);
                if (t != null) return t;
            }
        return state == 1 ? null : this;
    }

    /** Sends a press (0), move (2) or release (1) to the mouse and kind listeners. */
    protected void fireMouse(MouseEvent e) {
        e.setInClient(isInClient(e.getX(), e.getY()));
        String kind = e.getMouseType() == 0 ? PRESS : e.getMouseType() == 1 ? RELEASE : MOVE;
        for (Object l : listenersOf(INTERCEPT_MOUSE)) ((TouchListener) l).handle(this, e);
        for (Object l : listenersOf(MOUSE)) ((TouchListener) l).handle(this, e);
        for (Object l : listenersOf(kind)) ((TouchListener) l).handle(this, e);
    }

    /** Sends a tap to the touch listeners. */
    protected void fireTouch(MouseEvent e) {
        e.setInClient(isInClient(e.getX(), e.getY()));
        for (Object l : listenersOf(INTERCEPT_TOUCH)) ((TouchListener) l).handle(this, e);
        for (Object l : listenersOf(TOUCH)) ((TouchListener) l).handle(this, e);
    }

    public void addTouchListener(TouchListener l) { addListener(TOUCH, l); }
    public void removeTouchListener(TouchListener l) { removeListener(TOUCH, l); }
    public void addMouseListener(TouchListener l) { addListener(MOUSE, l); }
    public void removeMouseListener(TouchListener l) { removeListener(MOUSE, l); }
    public void addMouseInterceptor(TouchListener l) { addListener(INTERCEPT_MOUSE, l); }
    public void removeMouseInterceptor(TouchListener l) { removeListener(INTERCEPT_MOUSE, l); }
    public void addTouchInterceptor(TouchListener l) { addListener(INTERCEPT_TOUCH, l); }
    public void removeTouchInterceptor(TouchListener l) { removeListener(INTERCEPT_TOUCH, l); }
    public void addPressListener(TouchListener l) { addListener(PRESS, l); }
    public void addMoveListener(TouchListener l) { addListener(MOVE, l); }
    public void addReleaseListener(TouchListener l) { addListener(RELEASE, l); }

    /** Copies the bounds, visibility, state and text of source (not listeners or children). */
    public void copyFrom(DisplayElement s) {
        left = s.left;
        top = s.top;
        applyWidth(s.width);
        applyHeight(s.height);
        visible = s.visible;
        state = s.state;
        text = s.text;
        digitalValue = s.digitalValue;
        digitalStyle = s.digitalStyle;
    }

    // ---- end of life ----
    /** Disposes the children, then drops every listener. */
    public void dispose() {
        if (disposed) return;
        disposed = true;
        if (children != null)
            for (Object c : children.toArray()) ((DisplayElement) c).dispose();
        clearListeners();
    }

    public void destroy() { dispose(); }
}
