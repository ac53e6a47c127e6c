// Stand-in for the host platform's image animator: the playing state (current frame, mirror) of
// one AnimatedImage's frames.
package com.fenrarex.transfer.graphics;

import java.awt.image.BufferedImage;

public class ImageAnimator {
    BufferedImage[] frames;
    int frame;
    boolean flip, running;

    public ImageAnimator(BufferedImage[] frames) {
        this.frames = frames;
    }

    public void start() {
        running = true;
        frame = 0;
    }

    public void dispose() {
        running = false;
        frames = null;
    }
}
