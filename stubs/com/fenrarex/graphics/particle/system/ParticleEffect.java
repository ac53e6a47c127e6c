/*
 * Stand-in for ParticleEffect of the maker's framework library (outside the engine): a burst of
 * particles that leave the origin in random directions and fade out over their life, optionally
 * looping. Written from its callers (the engine's effect layer ticks, draws and restarts it).
 */
package com.fenrarex.graphics.particle.system;

import com.fenrarex.transfer.graphics.Canvas;

import java.util.Random;

public class ParticleEffect {
    /** Told when an effect has finished on its owner. */
    public interface FinishListener {
        void onFinished(ParticleOwner owner, ParticleEffect effect);
    }

    private final int life;
    private final int speed;
    private final int color;
    private final int size;
    private final boolean loop;
    private final Random random;
    // positions and steps in 1/16 pixel
    private final int[] x, y, dx, dy;
    private int frame;

    /**
     * count particles living life frames, leaving at up to speed pixels a frame, drawn as size x
     * size squares of the ARGB color; id seeds the directions.
     */
    public ParticleEffect(int id, int count, int life, int speed, int color, int size, boolean loop) {
        this.life = life;
        this.speed = speed;
        this.color = color;
        this.size = size;
        this.loop = loop;
        this.random = new Random(id);
        x = new int[count];
        y = new int[count];
        dx = new int[count];
        dy = new int[count];
        reset();
    }

    /** Restarts at the first frame, every particle at the origin with a new direction. */
    public void reset() {
        frame = 0;
        for (int i = 0; i < x.length; i++) {
            double a = random.nextDouble() * 2 * Math.PI;
            double v = speed * 16 * (0.5 + random.nextDouble() / 2);
            x[i] = 0;
            y[i] = 0;
            dx[i] = (int) Math.round(Math.cos(a) * v);
            dy[i] = (int) Math.round(Math.sin(a) * v);
        }
    }

    /** One tick; false once the effect has ended (a looping effect restarts instead). */
    public boolean update() {
        if (++frame >= life) {
            if (!loop) {
                return false;
            }
            reset();
            return true;
        }
        for (int i = 0; i < x.length; i++) {
            x[i] += dx[i];
            y[i] += dy[i];
        }
        return true;
    }

    /** Draws the particles around (px, py); mirror flips them horizontally. */
    public void draw(Canvas g, int px, int py, boolean mirror) {
        if (frame >= life) {
            return;
        }
        int alpha = (color >>> 24) * (life - frame) / life;
        g.setColor((alpha << 24) | (color & 0xFFFFFF));
        for (int i = 0; i < x.length; i++) {
            int ox = x[i] >> 4;
            g.fillRect(px + (mirror ? -ox : ox) - size / 2, py + (y[i] >> 4) - size / 2, size, size);
        }
    }
}
