// Stand-in for the host platform's application (the base of president.Game): the device a game
// runs on, here a headless JVM. It holds the device and design sizes, measures the frame rate,
// queues post()ed runnables for the host's main loop (HostMain), keeps files under the storage root
// (RecordStore.getRootPath()), prints messages, shares and reports to stdout, and answers payments
// as unpaid and rewarded ads as not ready (no store or ad network here); a message box or input
// dialog waits for answerDialog. The host calls
// the on*/initialize/renderFrame/release callbacks.
package com.fenrarex.transfer.post;

import com.fenrarex.sdk.callback.DeviceInfo;
import com.fenrarex.sdk.charge.ChargeCallback;
import com.fenrarex.transfer.device.RecordStore;
import com.fenrarex.transfer.graphics.Canvas;
import com.fenrarex.transfer.platform.InputCallback;
import com.fenrarex.transfer.platform.ResourceLoader;
import com.fenrarex.transfer.platform.SensorListener;
import com.fenrarex.ui.util.Callback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class Application {
    public enum PlatformType { ANDROID, IOS, DESKTOP }

    private final Queue<Runnable> posted = new ConcurrentLinkedQueue<>();
    private final Map<Integer, SensorListener> sensors = new HashMap<>();
    private int deviceWidth, deviceHeight, designWidth, designHeight;
    private int frameRate = 60, fps, framesInWindow;
    private long windowStart;
    private volatile boolean finished;
    private boolean soundEnabled = true;
    private Callback exitCallback;
    private InputCallback openDialog;
    private Properties hostProperties;

    // ---- callbacks the host calls (president.Game overrides them) ----

    public void onCreate() {
    }

    /** Device (canvas) size first, then the design size that touch coordinates are given in. */
    public void initialize(int width, int height, int designWidth, int designHeight) {
        deviceWidth = width;
        deviceHeight = height;
        this.designWidth = designWidth;
        this.designHeight = designHeight;
    }

    public void setDesignSize(int width, int height) {
        designWidth = width;
        designHeight = height;
    }

    public void renderFrame(Canvas canvas) {
    }

    public void onTouchPress(int id, int x, int y) {
    }

    public void onTouchRelease(int id, int x, int y) {
    }

    public void onTouchMove(int id, int x, int y) {
    }

    public void onTouchScale(float p1x, float p1y, float p2x, float p2y) {
    }

    public void onLegacyScroll(float x, float y, int u, int v) {
    }

    public void onLegacyTouchUp(float x, float y) {
    }

    public void onLegacyTouchDown(float x, float y) {
    }

    public void onLegacyKey(float downTime, float eventTime, int action) {
    }

    public void onLegacyGesture(float a, float b, float c, float d, float e, float f, float g, float h) {
    }

    public void onKeyPressed(int key) {
    }

    public void onKeyReleased(int key) {
    }

    public void release() {
    }

    public void refreshUI() {
    }

    public Object invokeFunctionForThirdparty(String funcName, Object... args) throws Exception {
        return null;
    }

    // ---- the host's main loop ----

    /** One frame: renderFrame, then (even if it threw) the runnables posted so far, then the frame rate. */
    public void pumpFrame(Canvas canvas) {
        long now = System.nanoTime();
        if (windowStart == 0) windowStart = now;
        try {
            renderFrame(canvas);
        } finally {
            runPosted();
        }
        framesInWindow++;
        if (now - windowStart >= 1_000_000_000L) {
            fps = (int) (framesInWindow * 1_000_000_000L / (now - windowStart));
            framesInWindow = 0;
            windowStart = now;
        }
    }

    /** Runs the runnables queued before this call, in order, on the calling (main) thread. */
    public void runPosted() {
        for (int n = posted.size(); n > 0; n--) {
            Runnable r = posted.poll();
            if (r == null) break;
            r.run();
        }
    }

    public boolean isFinished() {
        return finished;
    }

    // ---- services the game calls ----

    public int getDeviceWidth() {
        return deviceWidth;
    }

    public int getDeviceHeight() {
        return deviceHeight;
    }

    /** Frames per second measured over the last second of pumpFrame calls. */
    public int getFps() {
        return fps;
    }

    /** The display's refresh rate. */
    public int getFrameRate() {
        return frameRate;
    }

    public void post(Runnable r) {
        posted.add(r);
    }

    /** The exit dialog: a game that set an exit callback decides itself, else the game ends. */
    public void exitApp() {
        final Callback cb = exitCallback;
        if (cb != null) post(() -> cb.invoke());
        else finishGame();
    }

    public void finishGame() {
        finished = true;
    }

    public void destroyApp() {
        finished = true;
    }

    public void setExitCallback(Callback callback) {
        exitCallback = callback;
    }

    public Callback getExitCallback() {
        return exitCallback;
    }

    public void showMessage(String msg) {
        System.out.println("[message] " + msg);
    }

    /** No ad is ever ready on this host, so no banner shows. */
    public void showAdsBanner(String msg) {
        System.out.println("[ads] no banner ready: " + msg);
    }

    public void shareDefault() {
        System.out.println("[share] " + getAppPackageName());
    }

    public void shareText(String text) {
        System.out.println("[share] " + text);
    }

    /** The message box is shown on stdout and stays open until answerDialog (Boolean: confirmed). */
    public void showMessageBox(String title, String content, Callback callback) {
        System.out.println("[" + title + "] " + content);
        openDialog = callback == null ? null : ok -> callback.invoke(Boolean.valueOf(ok != null));
    }

    /** The input dialog is shown on stdout and stays open until answerDialog (the text, null = cancelled). */
    public void showInputDialog(String defaultText, String hint, InputCallback callback) {
        System.out.println("[input] " + hint + ": " + defaultText);
        openDialog = callback == null ? null : callback::onInput;
    }

    /**
     * The user's answer to the open message box or input dialog (a test's call, or an input file's
     * "answer <text>" / "cancel" line): text, or null to cancel. Its callback runs as a posted runnable.
     */
    public void answerDialog(String text) {
        final InputCallback dialog = openDialog;
        openDialog = null;
        System.out.println("[dialog] " + (text == null ? "cancelled" : "answered: " + text));
        if (dialog != null) post(() -> dialog.onInput(text));
    }

    public void reportData(String event, Object... keyValues) {
        System.out.println("[report] " + event + " " + Arrays.toString(keyValues));
    }

    public boolean isPushEnabled() {
        return false;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    /** One listener per sensor type; HostMain's input lines deliver the readings. */
    public void registerSensor(int type, SensorListener listener) {
        sensors.put(type, listener);
    }

    /** A reading of the sensor type reaches its listener (none registered: it is dropped). */
    public void onSensorChanged(int type, float[] values) {
        SensorListener listener = sensors.get(type);
        if (listener != null) listener.onSensorChanged(type, values);
    }

    // ---- payments and rewarded ads: always unpaid / not ready ----

    public void charge(String orderId, String name, String price, ChargeCallback callback, int productId,
                       Object attach, boolean incentivized) {
        if (callback != null) post(() -> callback.onChargeResult(ChargeCallback.UNPAID, orderId, productId, attach));
    }

    public boolean isIncentivizedAdReady() {
        return false;
    }

    /** No ad is ever ready: nothing is watched and nothing is reported. */
    public boolean watchIncentivized(String description, int productId, Object attach, ChargeCallback callback,
                                     Object... params) {
        return false;
    }

    // ---- device and app information ----

    public DeviceInfo getDeviceInfo() {
        String id = UUID.nameUUIDFromBytes((System.getProperty("user.name") + System.getProperty("os.name"))
                .getBytes()).toString();
        return new DeviceInfo(System.getProperty("java.vm.name"), System.getProperty("os.name"),
                System.getProperty("os.version"), id, deviceWidth, deviceHeight,
                Runtime.getRuntime().availableProcessors());
    }

    public String getAppPackageName() {
        return System.getProperty("fenrarex.package", getClass().getPackage().getName());
    }

    public PlatformType getPlatformType() {
        return PlatformType.DESKTOP;
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public boolean isNetworkAvailable() {
        try {
            for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces()))
                if (n.isUp() && !n.isLoopback()) return true;
        } catch (IOException e) {
            // no interfaces to ask
        }
        return false;
    }

    /** "host.properties" of the game folder, read once (empty when there is none). */
    private synchronized Properties hostProperties() {
        if (hostProperties == null) {
            hostProperties = new Properties();
            try (InputStream in = ResourceLoader.open("host.properties")) {
                hostProperties.load(in);
            } catch (IOException none) {
                // no host properties in this game
            }
        }
        return hostProperties;
    }

    public Object getCustomProperties(Object id, Object name) {
        return hostProperties().getProperty("custom." + id + "." + name);
    }

    public Object getThirdpartyData(Object id, Object name) {
        return hostProperties().getProperty("thirdparty." + id + "." + name);
    }

    /** No third-party SDK is installed on this host. */
    public Object invokeThirdpartyInterface(Object api, Object... params) {
        System.out.println("[thirdparty] not installed: " + api + " " + Arrays.toString(params));
        return null;
    }

    /** The host has no screen to show a QR code on. */
    public boolean showQRcode(byte[] content) {
        return false;
    }

    /** The host has no camera: the scan is cancelled (the callback gets null). */
    public void scanQRcode(Callback callback) {
        if (callback != null) post(() -> callback.invoke((Object) null));
    }

    // ---- files under the storage root ----

    private static File file(String dir, String name) {
        return new File(RecordStore.getRootPath() + dir, name);
    }

    /** The file's bytes, or null when it is missing or unreadable. */
    public byte[] loadFile(String dir, String name) {
        File f = file(dir, name);
        try {
            return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void saveFile(String dir, String name, byte[] data) {
        File f = file(dir, name);
        try {
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public byte[] readRecord(String dir, String name) {
        return loadFile(dir, name);
    }

    public void writeRecord(String dir, String name, byte[] data) {
        saveFile(dir, name, data);
    }
}
