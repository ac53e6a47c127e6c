// Stand-in for the host platform's music track (a silent AudioClip).
package com.fenrarex.transfer.audio;

import com.fenrarex.transfer.device.AudioClip;

public class Music extends AudioClip {
    public Music(String path) {
        super(path);
    }
}
