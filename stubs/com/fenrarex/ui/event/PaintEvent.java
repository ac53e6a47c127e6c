// Stand-in for the maker's UI toolkit (com.fenrarex.ui.event.PaintEvent): carries the Canvas and
// the area being painted to each element and paint listener.
package com.fenrarex.ui.event;

import com.fenrarex.transfer.graphics.Canvas;

public class PaintEvent {
    private Canvas graphics;
    private int x, y, width, height;

    public void setGraphics(Canvas g) { this.graphics = g; }
    public void setCanvas(Canvas g) { this.graphics = g; }
    public Canvas getGraphics() { return graphics; }

    public void setClip(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setBounds(int x, int y, int width, int height) { setClip(x, y, width, height); }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }

    public void dispose() { graphics = null; }
    public void release() { dispose(); }
}
