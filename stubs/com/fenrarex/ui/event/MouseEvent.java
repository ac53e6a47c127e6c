// Stand-in for the maker's UI toolkit (com.fenrarex.ui.event.MouseEvent): one touch/mouse event,
// screen coordinates and type (0 press, 1 release, 2 move, -1 none).
package com.fenrarex.ui.event;

public class MouseEvent {
    private int x, y, mouseType = -1, consumed;
    private boolean inClient;

    public void set(int x, int y, int type) {
        this.x = x;
        this.y = y;
        this.mouseType = type;
        this.consumed = 0;
    }

    public void update(int x, int y, int type) {
        set(x, y, type);
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getMouseType() { return mouseType; }
    public void setMouseType(int type) { this.mouseType = type; }

    /** Whether the point lies in the client rectangle of the element the event is being delivered to. */
    public boolean isInClient() { return inClient; }
    public void setInClient(boolean inClient) { this.inClient = inClient; }

    public void setConsumed(int consumed) { this.consumed = consumed; }
}
