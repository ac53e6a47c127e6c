// Stand-in for the host platform's sound player of an animation pack (a silent AudioClip).
package com.fenrarex.transfer.platform;

import com.fenrarex.transfer.device.AudioClip;

public class SoundPlayer extends AudioClip {
    public SoundPlayer(String path) {
        super(path);
    }
}
