// Stand-in for the host platform's sound effect handle (a silent AudioClip).
package com.fenrarex.transfer.audio;

import com.fenrarex.transfer.device.AudioClip;

public class SoundHandle extends AudioClip {
    public SoundHandle(String path) {
        super(path);
    }
}
