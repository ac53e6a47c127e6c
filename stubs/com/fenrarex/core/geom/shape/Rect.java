/*
 * Stand-in for Rect of the maker's framework library (outside the engine): an integer rectangle
 * x, y, width, height (the constructor takes them in that order). Written from its callers.
 */
package com.fenrarex.core.geom.shape;

public class Rect {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect() {
    }

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getRight() {
        return x + width;
    }

    public int getBottom() {
        return y + height;
    }

    public boolean isEmpty() {
        return width <= 0 || height <= 0;
    }

    public void translate(int dx, int dy) {
        x += dx;
        y += dy;
    }

    public void copyTo(Rect other) {
        other.x = x;
        other.y = y;
        other.width = width;
        other.height = height;
    }

    /** Right and bottom edges excluded. */
    public boolean contains(int px, int py) {
        return px >= x && py >= y && px < x + width && py < y + height;
    }

    /** True if r lies wholly inside this rectangle. */
    public boolean contains(Rect r) {
        return r.x >= x && r.y >= y && r.x + r.width <= x + width && r.y + r.height <= y + height;
    }

    public boolean intersects(int x, int y, int width, int height) {
        return this.x < x + width && x < this.x + this.width && this.y < y + height && y < this.y + this.height;
    }

    public boolean intersects(Rect r) {
        return intersects(r.x, r.y, r.width, r.height);
    }

    public boolean overlaps(int x, int y, int width, int height) {
        return intersects(x, y, width, height);
    }
}
