// Stand-in for the host platform's canvas: draws into a java.awt.image.BufferedImage with Java2D.
// Anchors are bit sets: 1 horizontal centre, 2 vertical centre, 4 left, 8 right, 16 top,
// 32 bottom, 64 baseline (0 = top left). Colours are ARGB ints. save/restore keep the transform,
// clip, colour, font and paint.
package com.fenrarex.transfer.graphics;

import com.fenrarex.transfer.media.Font;
import com.fenrarex.transfer.platform.Paint;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.util.ArrayDeque;
import java.util.Deque;

public class Canvas {
    private final BufferedImage image;
    private Graphics2D g;
    private final Deque<Object[]> stack = new ArrayDeque<>();
    private final Font defaultFont = new Font();
    private int color = 0xFF000000;
    private Font font = defaultFont;
    private Paint paint;
    private int tint = -1, blendMode = -1, palette = -1, blendSlot = -1, blendLayer = -1;

    public Canvas(BufferedImage image) {
        this.image = image;
        this.g = image.createGraphics();
    }

    public BufferedImage getImage() {
        return image;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public void save() {
        stack.push(new Object[]{g, color, font, paint});
        g = (Graphics2D) g.create();
    }

    public void restore() {
        if (stack.isEmpty()) return;
        g.dispose();
        Object[] s = stack.pop();
        g = (Graphics2D) s[0];
        setColor((Integer) s[1]);
        font = (Font) s[2];
        paint = (Paint) s[3];
    }

    public void translate(int x, int y) {
        g.translate(x, y);
    }

    public void setClip(int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    public void resetClip() {
        g.setClip(null);
    }

    private Rectangle clip() {
        Rectangle r = g.getClipBounds();
        if (r != null) return r;
        AffineTransform t = g.getTransform();
        return new Rectangle((int) -t.getTranslateX(), (int) -t.getTranslateY(), getWidth(), getHeight());
    }

    public int getClipX() {
        return clip().x;
    }

    public int getClipY() {
        return clip().y;
    }

    public int getClipWidth() {
        return clip().width;
    }

    public int getClipHeight() {
        return clip().height;
    }

    public void setColor(int argb) {
        color = argb;
        g.setColor(new Color(argb, true));
    }

    public void setArgb(int a, int r, int gr, int b) {
        setColor((a & 0xFF) << 24 | (r & 0xFF) << 16 | (gr & 0xFF) << 8 | (b & 0xFF));
    }

    /** Fills the whole image with the colour, ignoring clip and transform. */
    public void clear(int argb) {
        Graphics2D c = image.createGraphics();
        c.setComposite(AlphaComposite.Src);
        c.setColor(new Color(argb, true));
        c.fillRect(0, 0, getWidth(), getHeight());
        c.dispose();
    }

    public void fillRect(int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public void drawRect(int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }

    public Font getDefaultFont() {
        return defaultFont;
    }

    public void setFont(Font font) {
        this.font = font == null ? defaultFont : font;
    }

    public Paint newPaint() {
        return new Paint();
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void setTint(int argb) {
        tint = argb;
    }

    public void setBlendMode(int mode) {
        blendMode = mode;
    }

    public void setPalette(int palette) {
        this.palette = palette;
    }

    public void setBlendSlot(int slot) {
        blendSlot = slot;
    }

    public void setBlendLayer(int layer) {
        blendLayer = layer;
    }

    /** Text in the canvas colour with the current font. */
    public void drawString(String s, int x, int y, int anchor) {
        text(s, x, y, anchor, font, color);
    }

    /** Text in the canvas colour with the paint's size and scale once a paint is set. */
    public void drawText(String s, int x, int y, int anchor) {
        text(s, x, y, anchor, paint != null ? paint.getFont() : font, color);
    }

    /** Text in the font's colour, with an outline and a shadow (offset 1, 1) in the given colours. */
    public void drawText(String s, int x, int y, int anchor, int outline, int shadow) {
        text(s, x + 1, y + 1, anchor, font, shadow);
        for (int i = 0; i < 4; i++)
            text(s, x + (i == 0 ? -1 : i == 1 ? 1 : 0), y + (i == 2 ? -1 : i == 3 ? 1 : 0), anchor, font, outline);
        text(s, x, y, anchor, font, font.getColor());
    }

    private void text(String s, int x, int y, int anchor, Font f, int argb) {
        if (s == null || s.isEmpty()) return;
        int a = ((argb >>> 24) * f.getAlpha()) / 255;
        if (a == 0) return;
        if ((anchor & 1) != 0) x -= f.stringWidth(s) / 2;
        else if ((anchor & 8) != 0) x -= f.stringWidth(s);
        if ((anchor & 2) != 0) y += (f.getAscent() - f.getDescent()) / 2;
        else if ((anchor & 32) != 0) y -= f.getDescent();
        else if ((anchor & 64) == 0) y += f.getAscent();
        Color old = g.getColor();
        g.setColor(new Color(argb & 0xFFFFFF | a << 24, true));
        g.setFont(f.toAwtFont());
        g.drawString(s, x, y);
        g.setColor(old);
    }

    private static final int[] ROTATION = {0, 90, 180, 270, 0, 180, 90, 270};

    /**
     * Draws a w x h region of the sheet. transform: rotation (0, 90, 180, 270, 0, 180, 90, 270
     * degrees) for 0..7, mirrored horizontally for 4..7. The anchor places the transformed, scaled
     * box at (x, y); angle (degrees) turns it about (rotX, rotY) of the region.
     */
    public void drawRegion(ImageSheet sheet, float x, float y, int sx, int sy, int w, int h, int anchor,
                           int transform, float scaleX, float scaleY, float angle, float rotX, float rotY,
                           byte blend) {
        BufferedImage src = sheet == null ? null : sheet.getImage();
        if (src == null || w <= 0 || h <= 0 || sx < 0 || sy < 0
                || sx + w > src.getWidth() || sy + h > src.getHeight()) return;
        BufferedImage region = src.getSubimage(sx, sy, w, h);
        int rot = ROTATION[transform & 7];
        boolean swap = rot == 90 || rot == 270;
        int bw = swap ? h : w, bh = swap ? w : h;
        float dw = bw * Math.abs(scaleX), dh = bh * Math.abs(scaleY);
        if ((anchor & 1) != 0) x -= dw / 2;
        else if ((anchor & 8) != 0) x -= dw;
        if ((anchor & 2) != 0) y -= dh / 2;
        else if ((anchor & 32) != 0) y -= dh;
        AffineTransform at = AffineTransform.getTranslateInstance(x, y);
        if (angle != 0f) at.rotate(Math.toRadians(angle), rotX * scaleX, rotY * scaleY);
        at.scale(scaleX, scaleY);
        if (transform >= 4) {
            at.translate(bw, 0);
            at.scale(-1, 1);
        }
        if (rot == 90) at.translate(h, 0);
        else if (rot == 180) at.translate(w, h);
        else if (rot == 270) at.translate(0, w);
        at.rotate(Math.toRadians(rot));
        drawImage(region, at, 1f);
    }

    /** Draws an image through a transform, tinted by the current tint, at an alpha of 0..1. */
    void drawImage(BufferedImage img, AffineTransform at, float alpha) {
        if (tint != -1) {
            float[] k = {(tint >> 16 & 0xFF) / 255f, (tint >> 8 & 0xFF) / 255f, (tint & 0xFF) / 255f,
                    (tint >>> 24) / 255f};
            BufferedImage copy = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D c = copy.createGraphics();
            c.drawImage(img, 0, 0, null);
            c.dispose();
            img = new RescaleOp(k, new float[4], null).filter(copy, null);
        }
        Composite old = g.getComposite();
        if (alpha < 1f) g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, alpha)));
        g.drawImage(img, at, null);
        g.setComposite(old);
    }

    /** Draws a whole image, placed by the anchor at (x, y). */
    public void drawImage(ImageSheet sheet, int x, int y, int anchor) {
        if (sheet != null)
            drawRegion(sheet, x, y, 0, 0, sheet.getWidth(), sheet.getHeight(), anchor, 0, 1f, 1f, 0f, 0f, 0f, (byte) -1);
    }
}
