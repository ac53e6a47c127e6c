/*
 * Holds overlay state that other code sets and the engine draws on each painted frame: tints keyed
 * by index, a colour filter, and two markers. Each marker is created on first use and shared by
 * three field names. needsOverlay says whether drawOverlay would draw anything. drawOverlay fills
 * the whole virtual screen once for each visible tint and for the filter, then draws the markers,
 * which pulse with the frame counter that beginFrame advances. refresh hides everything for a new
 * scene but keeps the marker objects, while dispose drops them.
 */
package com.fenrarex.canceled.addin.render;

import com.fenrarex.canceled.addin.Addin;
import com.fenrarex.canceled.frame.UiAddin;
import com.fenrarex.canceled.platform.GameEngine;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.transfer.graphics.Canvas;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws what lies over the game scene: screen tints by index (set by fades) and two markers
 * placed at a screen point with a scale (the press/actor-move marker and the drag/scene-move
 * marker). The engine asks each painted frame whether anything is to be drawn, and draws it over
 * the scene on the frame's canvas.
 */
public class RenderAddin extends Addin {
    /** first marker: started by pressAt and startActorMove */
    public Marker primary, pressEffect, actorMove;
    /** second marker: started by dragAt and startSceneMove */
    public Marker secondary, dragEffect, sceneMove;
    /**
     * Each value is {rgb, alpha 0 to 255}. Keys are any ints, and setting an index again replaces
     * its entry.
     */
    private Map<Integer, int[]> tints = new HashMap<Integer, int[]>();
    /** render settings the map actions set: camera, colour filter, scale offsets */
    public final Camera camera = new Camera();
    public final ColorFilter color = new ColorFilter();
    /**
     * Of camera, color and scale, only color is drawn by this class; refresh disables all three.
     */
    public final Scale scale = new Scale();
    /**
     * Counts beginFrame calls; only its low three bits are used, for the marker pulse.
     */
    private int frame;

    /**
     * A marker is drawn while shown. setVisible, setActive and setRunning all set that same flag,
     * and place turns it on.
     */
    public static class Marker {
        public int x, y;
        public float scale;
        private boolean shown;

        public void setVisible(boolean shown) {
            this.shown = shown;
        }

        public void setActive(boolean shown) {
            this.shown = shown;
        }

        public void setRunning(boolean shown) {
            this.shown = shown;
        }

        public boolean isVisible() {
            return shown;
        }

        private void place(int x, int y, float scale) {
            this.x = x;
            this.y = y;
            this.scale = scale;
            this.shown = true;
        }
    }

    public void pressAt(int x, int y, float scale) {
        // The three first-marker fields point at one Marker, so anything done through pressEffect
        // or actorMove is done to primary.
        if (primary == null) primary = pressEffect = actorMove = new Marker();
        primary.place(x, y, scale);
    }

    public void startActorMove(int x, int y, float scale) {
        pressAt(x, y, scale);
    }

    public void dragAt(int x, int y, float scale) {
        if (secondary == null) secondary = dragEffect = sceneMove = new Marker();
        secondary.place(x, y, scale);
    }

    public void startSceneMove(int x, int y, float scale) {
        dragAt(x, y, scale);
    }

    /** tint index takes colour (rgb) at strength value (0..1) */
    public void setColor(int index, int color, float value) {
        // The alpha byte of color is masked off. A strength of 0.5 gives alpha 127, so index 1 at
        // 0xff0000 is drawn as 0x7fff0000.
        tints.put(index, new int[]{color & 0xffffff, clamp(value)});
    }

    /** tint index keeps its colour (black if none) at opacity value (0..1) */
    public void setAlpha(int index, int color, float value) {
        int[] t = tints.get(index);
        // With no earlier tint at index, the passed colour is used, masked to rgb. Otherwise the
        // passed colour is ignored and only the opacity changes.
        tints.put(index, new int[]{t == null ? color & 0xffffff : t[0], clamp(value)});
    }

    private static int clamp(float value) {
        // Maps 0..1 to 0..255 by truncation and pins anything outside that range: 1.0 gives 255,
        // 0.5 gives 127, 2.0 gives 255 and -0.3 gives 0.
        return Math.max(0, Math.min(255, (int) (value * 255)));
    }

    public void beginFrame() {
        frame++;
    }

    public boolean needsOverlay() {
        // Checks the same conditions drawOverlay draws under, so a false answer means a
        // drawOverlay call would draw nothing.
        if (color.enabled && color.alpha > 0) return true;
        for (int[] t : tints.values()) {
            if (t[1] > 0) return true;
        }
        return (primary != null && primary.shown) || (secondary != null && secondary.shown);
    }

    public void drawOverlay() {
        // Draws on the UI canvas at the virtual screen size, so the UiAddin instance and the
        // platform instance must already exist.
        Canvas g = UiAddin.getInstance().getGraphics();
        GameEngine engine = Platform.getInstance();
        int w = engine.getVirtualWidth(), h = engine.getVirtualHeight();
        // Tints are painted in HashMap iteration order, which does not follow their index, each as
        // a full-screen rectangle over the ones before it.
        for (int[] t : tints.values()) {
            if (t[1] > 0) {
                g.setColor(t[1] << 24 | t[0]);
                g.fillRect(0, 0, w, h);
            }
        }
        if (color.enabled && color.alpha > 0) {
            // The filter's float alpha goes through the same clamp, and each channel is masked to
            // its low byte, so an r of 300 is drawn as 44.
            g.setColor(clamp(color.alpha) << 24 | (color.r & 255) << 16 | (color.g & 255) << 8 | (color.b & 255));
            g.fillRect(0, 0, w, h);
        }
        // The markers come last so they lie above every tint and the filter.
        drawMarker(g, primary, 0xffffff00);
        drawMarker(g, secondary, 0xff00ffff);
    }

    private void drawMarker(Canvas g, Marker m, int color) {
        if (m == null || !m.shown) return;
        // a square that pulses with the frame count, sized by the marker's scale
        int r = (int) ((8 + (frame & 7)) * (m.scale <= 0 ? 1 : m.scale));
        g.setColor(color);
        g.fillRect(m.x - r, m.y - r, r * 2, r * 2);
    }

    /** a new scene: markers and tints of the old one are dropped */
    public void refresh() {
        // The marker objects stay, so the shared fields keep pointing at them; only their shown
        // flags drop.
        if (primary != null) primary.shown = false;
        if (secondary != null) secondary.shown = false;
        tints.clear();
        // The filter's colour and alpha and the camera values are kept, and they take effect again
        // when enabled.
        color.enabled = camera.enabled = scale.enabled = false;
    }

    public static class Camera {
        public boolean enabled;
        public float x, y, zoom = 1, rotation, pitch, duration;
        public int frameCount;

        public void setEnabled(boolean enabled) { this.enabled = enabled; }
        public void setX(float x) { this.x = x; }
        public void setY(float y) { this.y = y; }
        public void setZoom(float zoom) { this.zoom = zoom; }
        public void setRotation(float rotation) { this.rotation = rotation; }
        public void setPitch(float pitch) { this.pitch = pitch; }
        public void setFrameCount(int frameCount) { this.frameCount = frameCount; }
        public void setDuration(float duration) { this.duration = duration; }
    }

    /** drawn over the scene as a tint of rgb at alpha (0..1) while enabled */
    public static class ColorFilter {
        public boolean enabled;
        public int r, g, b;
        public float duration, saturation, alpha, brightness, rangeMin, rangeMax;

        public void setEnabled(boolean enabled) { this.enabled = enabled; }
        public void setDuration(float duration) { this.duration = duration; }
        public void setRgb(int r, int g, int b) { this.r = r; this.g = g; this.b = b; }
        public void setSaturation(float saturation) { this.saturation = saturation; }
        public void setAlpha(float alpha) { this.alpha = alpha; }
        public void setBrightness(float brightness) { this.brightness = brightness; }
        public void setRange(float rangeMin, float rangeMax) { this.rangeMin = rangeMin; this.rangeMax = rangeMax; }
    }

    public static class Scale {
        public boolean enabled;
        public float offsetX, offsetY;

        public void setEnabled(boolean enabled) { this.enabled = enabled; }
        public void setOffsetX(float offsetX) { this.offsetX = offsetX; }
        public void setOffsetY(float offsetY) { this.offsetY = offsetY; }
    }

    @Override
    public void dispose() {
        // All three names are cleared together so none keeps the old marker; the next pressAt or
        // dragAt creates a new one.
        primary = pressEffect = actorMove = null;
        secondary = dragEffect = sceneMove = null;
        tints.clear();
    }
}
