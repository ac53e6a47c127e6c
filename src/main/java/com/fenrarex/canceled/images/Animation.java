/*
 * Reads an animation's origin, size and frames from a data stream, creating one SpriteGroup per
 * frame that shares the sprite tables given at construction. Playback position is kept in a
 * two-element buffer owned by the caller, so several users can play one Animation independently:
 * advance moves that buffer on, and draw renders the frame it names. After dispose, the frame
 * array is null and advance or draw will fail.
 */
package com.fenrarex.canceled.images;

import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.canceled.sprite.SpriteTable;
import com.fenrarex.core.lifecycle.Updatable;
import com.fenrarex.transfer.graphics.Canvas;

import java.io.DataInputStream;

public class Animation implements DataLoadable, Updatable {

    private SpriteTable[] sheets;

    private short originX;
    private short originY;
    private short width;
    private short height;
    private SpriteGroup[] frames;

    public Animation(SpriteTable[] spriteSheets) {
    	sheets = spriteSheets;
    }

    @Override
    public void readData(DataInputStream dis) throws Exception {
        originX = dis.readShort();
        originY = dis.readShort();
        width = dis.readShort();
        height = dis.readShort();

        // The count is a signed short, so a negative value makes the array allocation throw
        // NegativeArraySizeException.
        short frameCount = dis.readShort();
        frames = new SpriteGroup[frameCount];

        for (int i = 0; i < frameCount; i++) {
            // Each frame reads its data as soon as it is created, so the frames are read from the
            // stream in order.
            frames[i] = new SpriteGroup(sheets);
            frames[i].readData(dis);
        }
    }

    public short getOriginX() {
        return originX;
    }

    public short getOriginY() {
        return originY;
    }

    public short getWidth() {
        return width;
    }

    public short getHeight() {
        return height;
    }

    public SpriteGroup[] getFrames() {
        return frames;
    }

    /**
     * buffer[0] is the frame index and must be below frames.length; buffer[1] counts ticks. A
     * frame holds for delay + 1 calls, then the next one starts and the last wraps to 0.
     * Example: delay 2 shows a frame for 3 calls.
     */
    public void advance(short[] buffer) {
        SpriteGroup group = frames[buffer[0]];

        if (buffer[1] < group.getDelay()) {
            buffer[1]++;
        } else {
            buffer[1] = 0;
            buffer[0]++;

            if (buffer[0] >= frames.length) {
                buffer[0] = 0;
            }
        }
    }

	/**
	 * Drawing does not move playback on, so the caller must call advance separately. buffer[0]
	 * must be a valid index into frames.
	 */
	public void draw(Canvas canvas, int dx, int dy, short[] buffer, boolean mirror, float scaleX, float scaleY) {
		frames[buffer[0]].draw(canvas, dx, dy, mirror, scaleX, scaleY);
    }

    @Override
    public void dispose() {
        for (int i = 0; i < frames.length; i++) {
            if (frames[i] != null) {
                frames[i].dispose();
                // Each slot is set to null after disposal, so an entry is never disposed twice.
                frames[i] = null;
            }
        }
        frames = null;
    }
}
