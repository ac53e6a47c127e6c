// Stand-in for the host platform's sensor listener: receives the values of one sensor type.
package com.fenrarex.transfer.platform;

public interface SensorListener {
    void onSensorChanged(int type, float[] values);
}
