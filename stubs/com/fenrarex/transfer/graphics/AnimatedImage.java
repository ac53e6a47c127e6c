// Stand-in for the host platform's animated image: an image of the game folder holding a row of
// square frames (frame width = image height), drawn at a base scale through an ImageAnimator.
package com.fenrarex.transfer.graphics;

import com.fenrarex.transfer.device.ImageLoader;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

public class AnimatedImage {
    private BufferedImage[] frames;
    private final float scale;

    public AnimatedImage(String path, float scale) throws java.io.IOException {
        this.scale = scale;
        BufferedImage strip = ImageLoader.load(path).getImage();
        int size = Math.max(1, strip.getHeight());
        int count = Math.max(1, strip.getWidth() / size);
        frames = new BufferedImage[count];
        for (int i = 0; i < count; i++)
            frames[i] = count == 1 ? strip : strip.getSubimage(i * size, 0, size, strip.getHeight());
    }

    public int getFrameCount() {
        return frames == null ? 0 : frames.length;
    }

    public Object getFrame(int index) {
        return frames[index];
    }

    public BufferedImage[] getFrameData() {
        return frames;
    }

    /** A frame index >= 0 is shown as given; a negative one lets the time (in frames) pick it. */
    public void update(ImageAnimator animator, int frame, float time, boolean flip) {
        if (animator == null || animator.frames == null || animator.frames.length == 0) return;
        int n = animator.frames.length;
        animator.frame = frame >= 0 ? frame % n : ((int) time % n + n) % n;
        animator.flip = flip;
    }

    /** Draws the animator's frame centred on (x, y). */
    public void draw(Canvas canvas, ImageAnimator animator, int x, int y, boolean flip, float scale, float alpha) {
        if (animator == null || animator.frames == null || !animator.running) return;
        BufferedImage img = animator.frames[animator.frame];
        float s = this.scale * scale;
        AffineTransform at = AffineTransform.getTranslateInstance(x, y);
        at.scale(flip != animator.flip ? -s : s, s);
        at.translate(-img.getWidth() / 2.0, -img.getHeight() / 2.0);
        canvas.drawImage(img, at, alpha);
    }

    public void dispose() {
        frames = null;
    }
}
