/*
 * Adapts the application lifecycle and input callbacks to the shared Platform instance, forwarding
 * each call almost unchanged. onCreate must run before any other callback, since it fetches the
 * Platform and registers this object with it. Until then, and after release, the engine field is
 * null and every forwarding call throws NullPointerException.
 */
package com.fenrarex.canceled.president;

import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.transfer.graphics.Canvas;
import com.fenrarex.transfer.post.Application;

public class Game extends Application {
    private Platform engine;

    @Override
    public void onCreate() {
        engine = Platform.getInstance();
        engine.setApplication(this);
    }

    @Override
    public void initialize(int w, int h, int designW, int designH) {
        super.initialize(w, h, designW, designH);
        // The platform takes the design size first and the actual size second, the reverse of the
        // order passed to super, which runs first.
        engine.initialize(designW, designH, w, h);
    }

    @Override
    public void setDesignSize(int w, int h) {
        super.setDesignSize(w, h);
        engine.setDesignSize(w, h);
    }

    @Override
    public void renderFrame(Canvas canvas) {
        engine.renderFrame(canvas);
    }

    @Override
    public void onTouchPress(int id, int x, int y) {
        // The pointer id moves from the first argument to the last; the same reordering applies to
        // release and move.
        engine.onTouchPress(x, y, id);
    }

    @Override
    public void onTouchRelease(int id, int x, int y) {
        engine.onTouchRelease(x, y, id);
    }

    @Override
    public void onTouchMove(int id, int x, int y) {
        engine.onTouchMove(x, y, id);
    }

    @Override
    public void onLegacyScroll(float x, float y, int u, int v) {
        engine.onLegacyScroll(x, y, u, v);
    }

    @Override
    public void onLegacyTouchUp(float x, float y) {
        engine.onLegacyTouchUp(x, y);
    }

    @Override
    public void onLegacyKey(float downTime, float eventTime, int action) {
        engine.onLegacyKey(downTime, eventTime, action);
    }

    @Override
    public void onTouchScale(float p1x, float p1y, float p2x, float p2y) {
        engine.onTouchScale(p1x, p1y, p2x, p2y);
    }

    @Override
    public void onLegacyTouchDown(float x, float y) {
        engine.onLegacyTouchDown(x, y);
    }

    @Override
    public void onLegacyGesture(float a, float b, float c, float d, float e, float f, float g, float h) {
        engine.onLegacyGesture(a, b, c, d, e, f, g, h);
    }

    @Override
    public void onKeyPressed(int key) {
        engine.keyPressed(key);
    }

    @Override
    public void onKeyReleased(int key) {
        engine.keyReleased(key);
    }

    @Override
    public void release() {
        engine.release();
        engine = null;
    }

    @Override
    public final Object invokeFunctionForThirdparty(String funcName, Object... args) throws Exception {
        // Exceptions from the runtime call propagate unchanged to the caller, as declared, and the
        // method is final, so subclasses cannot reroute it.
        return engine.getJsRuntime().invokeFunction(funcName, args);
    }

    @Override
    public void refreshUI() {
        engine.refreshUI();
    }
}
