// Stand-in for the host platform's audio manager on a silent device: keeps the device volume and
// creates the clips.
package com.fenrarex.transfer.device;

import com.fenrarex.transfer.audio.Music;
import com.fenrarex.transfer.audio.SoundHandle;

public final class AudioManager {
    private static volatile int volume = 100;

    private AudioManager() {}

    public static void setVolume(int v) {
        volume = Math.max(0, Math.min(100, v));
    }

    public static int getVolume() {
        return volume;
    }

    public static AudioClip createSound(String path) {
        return new SoundHandle(path);
    }

    public static AudioClip createMusic(String path) {
        return new Music(path);
    }
}
