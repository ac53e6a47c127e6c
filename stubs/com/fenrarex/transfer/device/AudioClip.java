// Stand-in for the host platform's audio clip on a silent device: nothing is heard, but the clip
// keeps its play and loop state, and a clip whose length javax.sound can read from the game folder
// (wav/au/aiff) stops playing once its loops have run out. The device volume is AudioManager's.
package com.fenrarex.transfer.device;

import com.fenrarex.transfer.platform.ResourceLoader;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import java.io.BufferedInputStream;
import java.io.InputStream;

public class AudioClip {
    private final long lengthMillis;
    private int loopCount = 1;
    private boolean playing;
    private long startedAt;

    public AudioClip(String path) {
        long length = -1;
        try (InputStream in = new BufferedInputStream(ResourceLoader.open(path))) {
            AudioFileFormat f = AudioSystem.getAudioFileFormat(in);
            if (f.getFrameLength() > 0 && f.getFormat().getFrameRate() > 0)
                length = (long) (f.getFrameLength() * 1000L / f.getFormat().getFrameRate());
        } catch (Exception unknownLength) {
            // Missing file or a format javax.sound does not know: the clip plays until stopped.
        }
        lengthMillis = length;
    }

    /** How often the clip plays per start; -1 (any negative) repeats until stopped. */
    public void setLoopCount(int count) {
        loopCount = count;
    }

    public synchronized void start() {
        playing = true;
        startedAt = System.currentTimeMillis();
    }

    public synchronized void stop() {
        playing = false;
    }

    public synchronized boolean isPlaying() {
        if (playing && loopCount >= 0 && lengthMillis >= 0
                && System.currentTimeMillis() - startedAt >= lengthMillis * Math.max(1, loopCount))
            playing = false;
        return playing;
    }

    public void close() {
        stop();
    }
}
