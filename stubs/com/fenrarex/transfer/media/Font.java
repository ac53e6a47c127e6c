// Stand-in for the host platform's font: size, style, scale (from TextMetrics) plus the colour and
// alpha the Canvas draws its text with.
package com.fenrarex.transfer.media;

import com.fenrarex.transfer.device.TextMetrics;

public class Font extends TextMetrics {
    /** The colours a byte colour index picks. */
    public static final int[] PALETTE = {0xFFFFFFFF, 0xFF000000, 0xFFFF0000, 0xFF00FF00,
            0xFF0000FF, 0xFFFFFF00, 0xFF00FFFF, 0xFFFF00FF};
    private int color = 0xFFFFFFFF;
    private int alpha = 255;

    public void setSize(int size) {
        this.size = size;
    }

    public void setStyle(int style, int variant) {
        this.style = style;
        this.variant = variant;
    }

    public void setScale(float sx, float sy) {
        scaleX = sx;
        scaleY = sy;
    }

    public void setColor(int argb) {
        color = argb;
    }

    public void setColor(byte index) {
        color = PALETTE[(index & 0xFF) % PALETTE.length];
    }

    public int getColor() {
        return color;
    }

    public void setAlpha(byte alpha) {
        this.alpha = alpha & 0xFF;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha & 0xFF;
    }

    public int getAlpha() {
        return alpha;
    }
}
