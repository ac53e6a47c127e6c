// Stand-in for the host platform's text measurement: widths and heights of a java.awt font
// (works headless).
package com.fenrarex.transfer.device;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

public class TextMetrics {
    private static final java.awt.Graphics2D MEASURE =
            new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
    private static TextMetrics defaultMetrics;
    protected int size = 16, style, variant;
    protected float scaleX = 1f, scaleY = 1f;

    public static synchronized TextMetrics getDefault() {
        if (defaultMetrics == null) defaultMetrics = new TextMetrics();
        return defaultMetrics;
    }

    /** The java.awt font at the current size, style (1 bold, 2 italic) and scale. */
    public Font toAwtFont() {
        Font f = new Font(Font.SANS_SERIF, style & 3, Math.max(1, size));
        return scaleX == 1f && scaleY == 1f ? f
                : f.deriveFont(java.awt.geom.AffineTransform.getScaleInstance(scaleX, scaleY));
    }

    protected FontMetrics metrics() {
        synchronized (MEASURE) {
            return MEASURE.getFontMetrics(toAwtFont());
        }
    }

    public int stringWidth(String s) {
        return s == null ? 0 : Math.round(metrics().stringWidth(s) * scaleX);
    }

    /** Full line pitch: ascent, descent and leading. */
    public int getHeight() {
        return Math.round(metrics().getHeight() * scaleY);
    }

    /** Glyph height: ascent and descent. */
    public int getLineHeight() {
        FontMetrics m = metrics();
        return Math.round((m.getAscent() + m.getDescent()) * scaleY);
    }

    public int getAscent() {
        return Math.round(metrics().getAscent() * scaleY);
    }

    public int getDescent() {
        return Math.round(metrics().getDescent() * scaleY);
    }
}
