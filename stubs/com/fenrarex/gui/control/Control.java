// Stand-in for the maker's UI toolkit (com.fenrarex.gui.control.Control): a control of the UI tree
// (the base of the engine's UiControl). On top of DisplayElement it keeps the control properties
// read from a form file (enabled, checked, colours, font, text alignment, keys, client rectangle,
// depth), the control listener kinds, per-frame work (timers, moves, scale/alpha tweens,
// runnable handlers), UI painters drawn over the control, loop counts and frame flags of the
// animations the subclass draws (reported through prepareFrame), and touch handling: press,
// move and release reach the control that took the press (tracked per pointer id), a move also
// reaches the containers around it, a release on it is a tap. Times are counted in painted
// frames; scales and alphas go from 0 to 100 / 255.
package com.fenrarex.gui.control;

import com.fenrarex.canceled.animation.AnimationPack;
import com.fenrarex.canceled.animation.AnimationPlayer;
import com.fenrarex.canceled.animation.FrameSequence;
import com.fenrarex.core.geom.shape.Rect;
import com.fenrarex.engine.graphics.image.ImageResource;
import com.fenrarex.transfer.graphics.Canvas;
import com.fenrarex.transfer.graphics.ImageSheet;
import com.fenrarex.transfer.media.Font;
import com.fenrarex.transfer.media.Fonts;
import com.fenrarex.ui.control.DisplayElement;
import com.fenrarex.ui.event.FormEvent;
import com.fenrarex.ui.event.FormListener;
import com.fenrarex.ui.event.MouseEvent;
import com.fenrarex.ui.event.PaintEvent;
import com.fenrarex.ui.event.TouchListener;
import com.fenrarex.ui.tips.TipCallback;
import com.fenrarex.ui.util.Callback;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public abstract class Control extends DisplayElement {
    private static final String ACTIVATED = "activated", BACK_COLOR = "backColor", ENABLED = "enabled",
            GOT_FOCUS = "gotFocus", LOSE_FOCUS = "loseFocus", LOAD = "load", LOCATION = "location", MOVED = "moved",
            PARENT = "parent", RESIZE = "resize", SIZE = "size", VISIBLE = "visible", ADDED = "added",
            REMOVED = "removed", DOWN = "down", UP = "up", DRAG = "drag", DIS_DOWN = "disDown", DIS_UP = "disUp",
            DIS_MOVE = "disMove", KEY_DOWN = "keyDown", KEY_UP = "keyUp", RUNNABLE = "runnable",
            INVALIDATED = "invalidated";

    private String name;
    private int anchor;
    private short depth;
    private boolean enabled = true, checked, focusable, draggable, responseClientRectangle;
    private byte keyMode;
    private int primaryKey = -1, secondaryKey = -1;
    private int borderColor, backColor, foreBorderColor, foreColor = 0xFF000000;
    private byte fontSize, fontType;
    private int fontStyle, fontVariant;
    private short textAlign;
    private final Rect clientRect = new Rect();
    private int alpha = 255, textAlpha = 255, scaleX = 100, scaleY = 100;
    private int paintMode;
    private Object tag, data;
    private ImageResource image;
    private boolean ownsImage;
    private Control focused;
    private boolean pressed;
    private final MessageDispatcher dispatcher = new MessageDispatcher();
    private final List<Object[]> timers = new ArrayList<>();
    private final List<int[]> tweens = new ArrayList<>();
    private final List<FormListener> tweenListeners = new ArrayList<>();
    private final List<Object[]> painters = new ArrayList<>();
    private final List<Object[]> actionLoops = new ArrayList<>();
    private final List<Object[]> frameFlags = new ArrayList<>();

    protected Control() {
    }

    protected Control(int x, int y, int width, int height) {
        super(x, y, width, height);
        clientRect.width = width;
        clientRect.height = height;
    }

    /** Keyed callbacks: register(key, callback); dispatchMessage(key, message) calls them with (control, message). */
    public static class MessageDispatcher {
        private final Hashtable<Object, List<Callback>> map = new Hashtable<>();

        public void register(Object key, Callback callback) {
            List<Callback> ls = map.get(key);
            if (ls == null) map.put(key, ls = new ArrayList<>());
            if (!ls.contains(callback)) ls.add(callback);
        }

        void dispatch(Object sender, Object key, Object message) {
            List<Callback> ls = map.get(key);
            if (ls != null) for (Callback c : ls.toArray(new Callback[0])) c.invoke(sender, message);
        }

        void clear() { map.clear(); }
    }

    public MessageDispatcher getMessageDispatcher() { return dispatcher; }

    public void dispatchMessage(Object key, Object message) { dispatcher.dispatch(this, key, message); }

    private void fire(String kind) { fire(kind, new FormEvent()); }

    private void fire(String kind, FormEvent e) {
        for (Object l : listenersOf(kind)) ((FormListener) l).onEvent(this, e);
    }

    // ---- properties ----
    public void setName(String name) { this.name = name; }
    public String getName() { return name; }
    public void setAnchor(int anchor) { this.anchor = anchor; }
    public void setDepth(short depth) { this.depth = depth; }
    @Override
    protected int getDepth() { return depth; }

    @Override
    public void setLeft(int left) {
        super.setLeft(left);
        fire(LOCATION);
    }

    @Override
    public void setTop(int top) {
        super.setTop(top);
        fire(LOCATION);
    }

    @Override
    public void setWidth(int width) {
        super.setWidth(width);
        fire(SIZE);
        fire(RESIZE);
    }

    @Override
    public void setHeight(int height) {
        super.setHeight(height);
        fire(SIZE);
        fire(RESIZE);
    }

    @Override
    public void setVisible(boolean visible) {
        boolean changed = visible != isVisible();
        super.setVisible(visible);
        if (changed) fire(VISIBLE);
    }

    public void setEnabled(boolean enabled) {
        boolean changed = enabled != this.enabled;
        this.enabled = enabled;
        if (changed) fire(ENABLED);
    }

    public boolean isEnabled() { return enabled; }
    public void setChecked(boolean checked) { this.checked = checked; }
    public boolean isChecked() { return checked; }
    public void setFocusable(boolean focusable) { this.focusable = focusable; }
    public void setDraggable(boolean draggable) { this.draggable = draggable; }
    public void setResponseClientRectangle(boolean b) { this.responseClientRectangle = b; }
    public void setKeyMode(byte keyMode) { this.keyMode = keyMode; }
    public void setPrimaryKey(int key) { this.primaryKey = key; }
    public void setSecondaryKey(int key) { this.secondaryKey = key; }

    /** The key the control presses (the primary key, else the secondary one; -1: none). */
    public int getPressKey() { return primaryKey != -1 ? primaryKey : secondaryKey; }

    /** The key a release lets go: the one the press sent, so no key stays held. */
    public int getReleaseKey() { return getPressKey(); }

    public void setBorderColor(int c) { this.borderColor = c; }

    public void setBackColor(int c) {
        boolean changed = c != backColor;
        this.backColor = c;
        if (changed) fire(BACK_COLOR);
    }

    public void setForeBorderColor(int c) { this.foreBorderColor = c; }
    public void setForeColor(int c) { this.foreColor = c; }
    public int getForeColor() { return foreColor; }
    public void setFontSize(byte size) { this.fontSize = size; }
    public byte getFontSize() { return fontSize; }
    public void setFontType(byte type) { this.fontType = type; }
    public byte getFontType() { return fontType; }
    public int getFontStyle() { return fontStyle; }
    public int getFontVariant() { return fontVariant; }
    public void setTextAlign(short align) { this.textAlign = align; }
    public void setTag(Object tag) { this.tag = tag; }
    public Object getTag() { return tag; }
    public void setData(Object data) { this.data = data; }
    public Object getData() { return data; }
    public int getPaintMode() { return paintMode; }
    public float getAlpha() { return alpha / 255f; }
    public float getScaleX() { return scaleX / 100f; }
    public float getScaleY() { return scaleY / 100f; }

    /** The client rectangle, relative to the control; write its fields and call applyClientRectangle. */
    public Rect getClientRectangle() { return clientRect; }

    /** An empty client size stands for the whole control. */
    public void applyClientRectangle() {
        if (clientRect.width <= 0) clientRect.width = getWidth() - clientRect.x;
        if (clientRect.height <= 0) clientRect.height = getHeight() - clientRect.y;
    }

    @Override
    public boolean hitTest(int sx, int sy) {
        if (!responseClientRectangle) return super.hitTest(sx, sy);
        return isInClient(sx, sy);
    }

    @Override
    public boolean isInClient(int sx, int sy) {
        int x = sx - getLeftToScreen() - clientRect.x, y = sy - getTopToScreen() - clientRect.y;
        return x >= 0 && y >= 0 && x < clientRect.width && y < clientRect.height;
    }

    /** Keeps the image and draws it (an ImageSheet) behind the frames; a kept image is released on replace/dispose when owned. */
    public boolean setImage(ImageResource image, int x, int y, boolean dispose, ImageResource.SharedHandle share) {
        releaseImage();
        this.image = image;
        this.ownsImage = dispose && share == null;
        return image != null;
    }

    private void releaseImage() {
        if (image != null && ownsImage) image.release();
        image = null;
    }

    // ---- tree ----
    public Control getControl(int index) { return (Control) getControls().get(index); }

    public void addControl(Control c) {
        addChild(c);
        c.fire(PARENT);
        for (Object l : listenersOf(ADDED)) ((ControlListener) l).onControl(this, c);
    }

    public void removeControl(Control c) {
        removeChild(c, false);
        c.fire(PARENT);
        for (Object l : listenersOf(REMOVED)) ((ControlListener) l).onControl(this, c);
    }

    @Override
    public Control getParentForm() { return (Control) super.getParentForm(); }

    /** A copy of the control (the subclass makes one of its own class). */
    public abstract Object clone();

    /** A control source is copied by copyFrom(Control), which subclasses extend. */
    @Override
    public void copyFrom(DisplayElement s) {
        if (s instanceof Control) copyFrom((Control) s);
        else super.copyFrom(s);
    }

    /** Copies the properties (not listeners, children or running work) of source. */
    public void copyFrom(Control s) {
        super.copyFrom(s);
        name = s.name;
        anchor = s.anchor;
        depth = s.depth;
        enabled = s.enabled;
        checked = s.checked;
        focusable = s.focusable;
        draggable = s.draggable;
        responseClientRectangle = s.responseClientRectangle;
        keyMode = s.keyMode;
        primaryKey = s.primaryKey;
        secondaryKey = s.secondaryKey;
        borderColor = s.borderColor;
        backColor = s.backColor;
        foreBorderColor = s.foreBorderColor;
        foreColor = s.foreColor;
        fontSize = s.fontSize;
        fontType = s.fontType;
        fontStyle = s.fontStyle;
        fontVariant = s.fontVariant;
        textAlign = s.textAlign;
        clientRect.x = s.clientRect.x;
        clientRect.y = s.clientRect.y;
        clientRect.width = s.clientRect.width;
        clientRect.height = s.clientRect.height;
        alpha = s.alpha;
        textAlpha = s.textAlpha;
        scaleX = s.scaleX;
        scaleY = s.scaleY;
        paintMode = s.paintMode;
        tag = s.tag;
        data = s.data;
    }

    /** Restarts the running state of the subtree (the subclass restarts its animations). */
    public void resetAsc() {
        for (Control c : childList()) c.resetAsc();
    }

    private Control[] childList() {
        List<?> ls = getControls();
        return ls == null ? new Control[0] : ls.toArray(new Control[0]);
    }

    // ---- painting ----
    protected void onPaint(PaintEvent e) {
        Canvas g = e.getGraphics();
        paintBackground(g);
        paintText(g);
    }

    protected void onPaintOverlay(PaintEvent e) {
        Canvas g = e.getGraphics();
        for (Object[] p : painters.toArray(new Object[0][])) paintPainter(g, p);
        if (focused == this && (foreBorderColor >>> 24) != 0) {
            g.setColor(foreBorderColor);
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }
    }

    /** Draws the overlay (UI painters and focus border) now. */
    public void paintOverlay(PaintEvent e) { onPaintOverlay(e); }

    /** Background colour, image, border; a colour with alpha 0 is not drawn. */
    protected void paintBackground(Canvas g) {
        if ((backColor >>> 24) != 0) {
            g.setColor(withAlpha(backColor, alpha));
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        if (image != null && image.getImage() instanceof ImageSheet)
            g.drawImage((ImageSheet) image.getImage(), getWidth() / 2, getHeight() / 2, 3);
        if ((borderColor >>> 24) != 0) {
            g.setColor(withAlpha(borderColor, alpha));
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }
    }

    /** The text, one line per '\n', in the client rectangle; align 0 left, 1 centre, 2 right. */
    protected void paintText(Canvas g) {
        if (text == null || text.length() == 0) return;
        Font f = Fonts.get(fontType);
        if (fontSize > 0) f.setSize(fontSize);
        int color = withAlpha(foreColor, textAlpha * alpha / 255);
        f.setColor(color);
        g.setFont(f);
        g.setColor(color);
        String[] lines = text.split("\n", -1);
        int lh = f.getHeight();
        int y = clientRect.y + (clientRect.height - lh * lines.length) / 2;
        for (String line : lines) {
            int x = clientRect.x;
            if (textAlign == 1) x += (clientRect.width - f.stringWidth(line)) / 2;
            else if (textAlign == 2) x += clientRect.width - f.stringWidth(line);
            g.drawString(line, x, y, 0);
            y += lh;
        }
    }

    private static int withAlpha(int argb, int a) {
        return a >= 255 ? argb : ((argb >>> 24) * a / 255) << 24 | argb & 0xFFFFFF;
    }

    // ---- UI painters, actions, shapes ----
    /** A painter (a TipCallback draws itself) drawn centred on the control, shifted by (dx, dy). */
    public void addUIPainter(Object painter, int dx, int dy) { addUIPainter(painter, dx, dy, 0, 0); }

    /** A painter drawn centred in the rectangle (x, y, w, h) of the control (w, h 0: the whole control, shifted by x, y). */
    public void addUIPainter(Object painter, int x, int y, int w, int h) {
        AnimationPlayer player = null;
        if (painter instanceof TipCallback) {
            AnimationPack pack = ((TipCallback) painter).getAnimationPack();
            if (pack != null) player = new AnimationPlayer(pack);
        }
        painters.add(new Object[]{painter, player, new int[]{x, y, w, h, 0, 0}, null});
    }

    private void paintPainter(Canvas g, Object[] p) {
        if (!(p[0] instanceof TipCallback) || p[1] == null) return;
        TipCallback tc = (TipCallback) p[0];
        AnimationPlayer player = (AnimationPlayer) p[1];
        int[] r = (int[]) p[2];
        if (tc.isHidden()) return;
        int cx = r[2] > 0 ? r[0] + r[2] / 2 : getWidth() / 2 + r[0];
        int cy = r[3] > 0 ? r[1] + r[3] / 2 : getHeight() / 2 + r[1];
        tc.drawAnimation(g, player, cx, cy, 1, 1);
        if (r[4] > 0 && player.hasReachedEnd() && ++r[5] >= r[4]) {
            r[4] = 0;
            if (p[3] != null) ((FormListener) p[3]).onEvent(this, new FormEvent());
        }
    }

    /** After the painter's animation has played loops times, listener is told; noDelay restarts it now. */
    public void setPainterLoopCount(TipCallback painter, int loops, boolean noDelay, FormListener listener) {
        for (Object[] p : painters)
            if (p[0] == painter) {
                int[] r = (int[]) p[2];
                r[4] = loops;
                r[5] = 0;
                p[3] = listener;
                if (noDelay && p[1] != null) ((AnimationPlayer) p[1]).reset();
            }
    }

    public void clearUIPainters() {
        for (Object[] p : painters) if (p[1] != null) ((AnimationPlayer) p[1]).dispose();
        painters.clear();
    }

    /** After seq (drawn by the subclass) has played loops times, listener is told; noDelay counts from the next frame on. */
    public void setActionLoopCount(FrameSequence seq, int loops, boolean noDelay, FormListener listener) {
        actionLoops.add(new Object[]{seq, new int[]{loops, noDelay ? 0 : -1}, listener});
    }

    public void clearUIActions() {
        actionLoops.clear();
        frameFlags.clear();
    }

    /** Drops the image and data shown by the control. */
    public void clearShapes() {
        releaseImage();
        data = null;
    }

    public void addFrameFlag(short frame, FrameFlagListener l) { frameFlags.add(new Object[]{null, new int[]{frame, -1}, l}); }

    public void addSequenceFrameFlag(FrameSequence seq, short frame, FrameFlagListener l) {
        frameFlags.add(new Object[]{seq, new int[]{frame, -1}, l});
    }

    public void removeFrameFlag(FrameFlagListener l) {
        for (int i = frameFlags.size() - 1; i >= 0; i--) if (frameFlags.get(i)[2] == l) frameFlags.remove(i);
    }

    /** Told by the subclass before it draws seq with player: checks frame flags and loop counts. */
    protected void prepareFrame(AnimationPlayer player, FrameSequence seq) {
        if (player == null || player.getIndices() == null) return;
        int frame = player.getIndices()[0];
        for (Object[] f : frameFlags.toArray(new Object[0][])) {
            int[] s = (int[]) f[1];
            if (f[0] != null && f[0] != seq) continue;
            if (frame == s[0] && s[1] != frame) ((FrameFlagListener) f[2]).onFrameFlag(this, frame);
            s[1] = frame;
        }
        if (!player.hasReachedEnd()) return;
        for (Object[] a : actionLoops.toArray(new Object[0][])) {
            int[] s = (int[]) a[1];
            if (a[0] != seq) continue;
            if (s[1] < 0) { s[1] = 0; continue; }
            if (++s[1] >= s[0]) {
                actionLoops.remove(a);
                if (a[2] != null) ((FormListener) a[2]).onEvent(this, new FormEvent());
            }
        }
    }

    // ---- per-frame work ----
    private static final int T_LINEAR = 0, T_PATH = 1, T_SIZE = 2, T_SCALE = 3, T_ALPHA = 4, T_TEXT_ALPHA = 5;

    /** Runs the per-frame work of the subtree; a form calls it once per painted frame. */
    public void updateTree() {
        update();
        for (Control c : childList()) c.updateTree();
    }

    /** Runs timers, moves and tweens, and the runnable handlers, once per painted frame. */
    protected void update() {
        for (Object[] t : timers.toArray(new Object[0][])) {
            int[] s = (int[]) t[1];
            if (++s[1] >= s[0]) {
                s[1] = 0;
                ((FormListener) t[0]).onEvent(this, new FormEvent());
            }
        }
        for (int i = 0; i < tweens.size(); i++) {
            int[] t = tweens.get(i);
            if (step(t)) {
                tweens.remove(i);
                FormListener l = tweenListeners.remove(i--);
                if (l != null) l.onEvent(this, new FormEvent());
            }
        }
        for (Object r : listenersOf(RUNNABLE)) ((RunnableHandler) r).run(this);
    }

    /** t: kind, frame, frames, ease, from1, from2, to1, to2. Returns true when done. */
    private boolean step(int[] t) {
        int n = ++t[1], frames = Math.max(1, t[2]);
        if (t[0] == T_LINEAR) {
            setLeft(getLeft() + t[4]);
            setTop(getTop() + t[5]);
            fire(MOVED);
            return n >= frames;
        }
        if (t[0] == T_PATH) {
            int dx = t[6] - getLeft(), dy = t[7] - getTop();
            setLeft(getLeft() + (dx == 0 ? 0 : dx / 4 != 0 ? dx / 4 : Integer.signum(dx)));
            setTop(getTop() + (dy == 0 ? 0 : dy / 4 != 0 ? dy / 4 : Integer.signum(dy)));
            fire(MOVED);
            return getLeft() == t[6] && getTop() == t[7];
        }
        float p = Math.min(1f, n / (float) frames);
        if (t[3] != 0) p = p * p * (3 - 2 * p);
        int a = Math.round(t[4] + (t[6] - t[4]) * p), b = Math.round(t[5] + (t[7] - t[5]) * p);
        switch (t[0]) {
            case T_SIZE: setWidth(a); setHeight(b); break;
            case T_SCALE: scaleX = a; scaleY = b; break;
            case T_ALPHA: alpha = a; break;
            default: textAlpha = a; break;
        }
        return n >= frames;
    }

    private void startTween(int kind, int frames, boolean ease, int f1, int f2, int t1, int t2, FormListener l) {
        stopTween(kind);
        tweens.add(new int[]{kind, 0, frames, ease ? 1 : 0, f1, f2, t1, t2});
        tweenListeners.add(l);
    }

    private void stopTween(int kind) {
        for (int i = tweens.size() - 1; i >= 0; i--)
            if (tweens.get(i)[0] == kind) {
                tweens.remove(i);
                tweenListeners.remove(i);
            }
    }

    /** Moves toward (x, y), a quarter of the way each frame; listener is told on arrival. */
    public void startPathMove(int x, int y, FormListener l) { startTween(T_PATH, 0, false, 0, 0, x, y, l); }
    public void stopPathMove() { stopTween(T_PATH); }

    /** Moves by (vx, vy) each frame for frames frames. */
    public void startLinearMove(int vx, int vy, int frames, FormListener l) { startTween(T_LINEAR, frames, false, vx, vy, 0, 0, l); }
    public void stopLinearMove() { stopTween(T_LINEAR); }

    /** Resizes from (w0, h0) to (w1, h1) over frames frames. */
    public void startScale(int w0, int h0, int w1, int h1, int frames, FormListener l) {
        startTween(T_SIZE, frames, false, w0, h0, w1, h1, l);
    }

    /** Scales the drawn frames from (sx0, sy0)% to (sx1, sy1)% over frames frames. */
    public void startActionScale(int sx0, int sy0, int sx1, int sy1, int frames, FormListener l, boolean ease) {
        startTween(T_SCALE, frames, ease, sx0, sy0, sx1, sy1, l);
    }

    public void startAlpha(int from, int to, int frames, boolean ease, FormListener l) {
        startTween(T_ALPHA, frames, ease, from, 0, to, 0, l);
    }

    public void startTextAlpha(int from, int to, int frames, boolean ease, FormListener l) {
        startTween(T_TEXT_ALPHA, frames, ease, from, 0, to, 0, l);
    }

    /** listener is told every interval frames until stopTimer. */
    public void startTimer(int interval, FormListener l) {
        stopTimer(l);
        timers.add(new Object[]{l, new int[]{Math.max(1, interval), 0}});
    }

    public void stopTimer(FormListener l) {
        for (int i = timers.size() - 1; i >= 0; i--) if (timers.get(i)[0] == l) timers.remove(i);
    }

    public void addRunnableHandler(RunnableHandler r) { addListener(RUNNABLE, r); }
    public void removeRunnableHandler(RunnableHandler r) { removeListener(RUNNABLE, r); }

    // ---- touch ----
    /** Delivers a press at the event's screen point to the control under it in this subtree. */
    public boolean mouseDown(MouseEvent e, int pointerId, Hashtable<Integer, Control> pressedControls) {
        DisplayElement t = findTarget(e.getX(), e.getY());
        return t instanceof Control && ((Control) t).handleMouseDown(e, pointerId, pressedControls);
    }

    /** Delivers a release to the control that took the press of the pointer. */
    public boolean mouseUp(MouseEvent e, int pointerId, Hashtable<Integer, Control> pressedControls) {
        Control c = pressedControls.remove(pointerId);
        if (c == null) return false;
        c.handleMouseRelease(e);
        return true;
    }

    /** Delivers a move to the control that took the press of the pointer, then to its containers below this one. */
    public boolean mouseMove(MouseEvent e, int pointerId, int mx, int my, int dx, int dy,
                             Hashtable<Integer, Control> pressedControls) {
        Control c = pressedControls.get(pointerId);
        if (c == null) return false;
        boolean taken = c.handleMouseEvent(e, pointerId, mx, my, dx, dy, pressedControls);
        for (DisplayElement p = c.getParent(); p instanceof Control && p != this; p = p.getParent()) {
            ((Control) p).handleMouseEvent(e, pointerId, mx, my, dx, dy, pressedControls);
        }
        return taken;
    }

    /** The press reached this control: it keeps the pointer, takes focus and tells its listeners. */
    protected boolean handleMouseDown(MouseEvent e, int pointerId, Hashtable<Integer, Control> pressedControls) {
        pressedControls.put(pointerId, this);
        pressed = true;
        if (focusable && enabled) {
            Control root = getParentForm() != null ? getParentForm() : this;
            if (root.focused != this) {
                Control old = root.focused;
                root.focused = this;
                if (old != null) old.fire(LOSE_FOCUS);
                fire(GOT_FOCUS);
            }
        }
        fireMouse(e);
        fireTouchKind(enabled ? DOWN : DIS_DOWN, e);
        return true;
    }

    /** Told when the pointer that pressed this control is released (state hook). */
    protected void handleMouseUp() {
    }

    /** The release of the pointer that pressed this control; a release on the control is a tap. */
    public void handleMouseRelease(MouseEvent e) {
        boolean tap = pressed && hitTest(e.getX(), e.getY());
        pressed = false;
        fireMouse(e);
        fireTouchKind(enabled ? UP : DIS_UP, e);
        handleMouseUp();
        if (tap) fireTouch(e);
    }

    /** A move of the pointer that pressed this control: (mx, my) from the press, (dx, dy) since the last move. */
    protected boolean handleMouseEvent(MouseEvent e, int pointerId, int mx, int my, int dx, int dy,
                                       Hashtable<Integer, Control> pressedControls) {
        if (draggable && enabled) {
            setLeft(getLeft() + dx);
            setTop(getTop() + dy);
            fire(MOVED);
        }
        fireMouse(e);
        fireTouchKind(enabled ? DRAG : DIS_MOVE, e);
        return true;
    }

    private void fireTouchKind(String kind, MouseEvent e) {
        for (Object l : listenersOf(kind)) ((TouchListener) l).handle(this, e);
    }

    public void onKey(int keyCode, boolean down) {
        for (Object l : listenersOf(down ? KEY_DOWN : KEY_UP)) ((KeyListener) l).onKey(this, keyCode, down);
    }

    /** Tells the invalidated listeners of the subtree that it must be redrawn. */
    public void invalidate() {
        for (Object l : listenersOf(INVALIDATED)) ((InvalidateListener) l).onInvalidate(this);
        for (Control c : childList()) c.invalidate();
    }

    /** Tells the load listeners of the subtree. */
    protected void fireLoad(FormEvent e) {
        fire(LOAD, e);
        for (Control c : childList()) c.fireLoad(e);
    }

    /** Tells the activated listeners of the subtree. */
    protected void fireActivated(FormEvent e) {
        fire(ACTIVATED, e);
        for (Control c : childList()) c.fireActivated(e);
    }

    @Override
    public void dispose() {
        timers.clear();
        tweens.clear();
        tweenListeners.clear();
        clearUIPainters();
        clearUIActions();
        releaseImage();
        dispatcher.clear();
        super.dispose();
    }

    // ---- listener registration ----
    public void addActivatedListener(FormListener l) { addListener(ACTIVATED, l); }
    public void removeActivatedListener(FormListener l) { removeListener(ACTIVATED, l); }
    public void addBackColorChangedListener(FormListener l) { addListener(BACK_COLOR, l); }
    public void removeBackColorChangedListener(FormListener l) { removeListener(BACK_COLOR, l); }
    public void addEnabledChangedListener(FormListener l) { addListener(ENABLED, l); }
    public void removeEnabledChangedListener(FormListener l) { removeListener(ENABLED, l); }
    public void addGotFocusListener(FormListener l) { addListener(GOT_FOCUS, l); }
    public void removeGotFocusListener(FormListener l) { removeListener(GOT_FOCUS, l); }
    public void addLoseFocusListener(FormListener l) { addListener(LOSE_FOCUS, l); }
    public void removeLoseFocusListener(FormListener l) { removeListener(LOSE_FOCUS, l); }
    public void addLoadListener(FormListener l) { addListener(LOAD, l); }
    public void removeLoadListener(FormListener l) { removeListener(LOAD, l); }
    public void addLocationChangedListener(FormListener l) { addListener(LOCATION, l); }
    public void removeLocationChangedListener(FormListener l) { removeListener(LOCATION, l); }
    public void addMoveListener(FormListener l) { addListener(MOVED, l); }
    public void removeMoveListener(FormListener l) { removeListener(MOVED, l); }
    public void addParentChangedListener(FormListener l) { addListener(PARENT, l); }
    public void removeParentChangedListener(FormListener l) { removeListener(PARENT, l); }
    public void addResizeListener(FormListener l) { addListener(RESIZE, l); }
    public void removeResizeListener(FormListener l) { removeListener(RESIZE, l); }
    public void addSizeChangedListener(FormListener l) { addListener(SIZE, l); }
    public void removeSizeChangedListener(FormListener l) { removeListener(SIZE, l); }
    public void addVisibleChangedListener(FormListener l) { addListener(VISIBLE, l); }
    public void removeVisibleChangedListener(FormListener l) { removeListener(VISIBLE, l); }
    public void addControlAddedListener(ControlListener l) { addListener(ADDED, l); }
    public void removeControlAddedListener(ControlListener l) { removeListener(ADDED, l); }
    public void addControlRemovedListener(ControlListener l) { addListener(REMOVED, l); }
    public void removeControlRemovedListener(ControlListener l) { removeListener(REMOVED, l); }
    public void addMouseDownListener(TouchListener l) { addListener(DOWN, l); }
    public void removeMouseDownListener(TouchListener l) { removeListener(DOWN, l); }
    public void addMouseUpListener(TouchListener l) { addListener(UP, l); }
    public void removeMouseUpListener(TouchListener l) { removeListener(UP, l); }
    public void addMouseMoveListener(TouchListener l) { addListener(DRAG, l); }
    public void removeMouseMoveListener(TouchListener l) { removeListener(DRAG, l); }
    public void addDisabledMouseDownListener(TouchListener l) { addListener(DIS_DOWN, l); }
    public void removeDisabledMouseDownListener(TouchListener l) { removeListener(DIS_DOWN, l); }
    public void addDisabledMouseUpListener(TouchListener l) { addListener(DIS_UP, l); }
    public void removeDisabledMouseUpListener(TouchListener l) { removeListener(DIS_UP, l); }
    public void addDisabledMouseMoveListener(TouchListener l) { addListener(DIS_MOVE, l); }
    public void removeDisabledMouseMoveListener(TouchListener l) { removeListener(DIS_MOVE, l); }
    public void addKeyDownListener(KeyListener l) { addListener(KEY_DOWN, l); }
    public void removeKeyDownListener(KeyListener l) { removeListener(KEY_DOWN, l); }
    public void addKeyUpListener(KeyListener l) { addListener(KEY_UP, l); }
    public void removeKeyUpListener(KeyListener l) { removeListener(KEY_UP, l); }
    public void addInvalidatedListener(InvalidateListener l) { addListener(INVALIDATED, l); }
    public void removeInvalidatedListener(InvalidateListener l) { removeListener(INVALIDATED, l); }
}
