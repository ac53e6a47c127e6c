// Stand-in for the host SDK's device description (model, system, screen, processors), filled from the JVM.
package com.fenrarex.sdk.callback;

public class DeviceInfo {
    private final String model, systemName, systemVersion, deviceId;
    private final int screenWidth, screenHeight, processors;

    public DeviceInfo(String model, String systemName, String systemVersion, String deviceId,
                      int screenWidth, int screenHeight, int processors) {
        this.model = model;
        this.systemName = systemName;
        this.systemVersion = systemVersion;
        this.deviceId = deviceId;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.processors = processors;
    }

    public int getScreenWidth() { return screenWidth; }
    public int getScreenHeight() { return screenHeight; }

    @Override
    public String toString() {
        return model + " " + systemName + " " + systemVersion + " " + screenWidth + "x" + screenHeight;
    }
}
