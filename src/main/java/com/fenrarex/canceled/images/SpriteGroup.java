/*
 * Holds one animation frame: how long it is held, its own scale, and a list of sprite parts read
 * from a stream. Drawing first passes this frame's sprite tables to SpritePart through a static
 * call. It then draws each non-null part, using the caller's scale multiplied by the frame's own.
 */
package com.fenrarex.canceled.images;

import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.canceled.sprite.SpritePart;
import com.fenrarex.canceled.sprite.SpriteTable;
import com.fenrarex.core.lifecycle.Updatable;
import com.fenrarex.transfer.graphics.Canvas;

import java.io.DataInputStream;

public class SpriteGroup implements DataLoadable, Updatable {

    private SpriteTable[] spriteSheets;

    private short delay;
    private SpritePart[] parts;
    private float scaleX = 1.0F;
    private float scaleY = 1.0F;

    public SpriteGroup(SpriteTable[] sheets) {
    	spriteSheets = sheets;
    }

    @Override
    public void readData(DataInputStream dis) throws Exception {
        delay = dis.readShort();
        // Scales are stored as hundredths, so a stored 150 becomes 1.5.
        this.scaleX = dis.readShort() / 100.0F;
        this.scaleY = dis.readShort() / 100.0F;

        short partCount = dis.readShort();
        parts = new SpritePart[partCount];

        for (int i = 0; i < partCount; i++) {
            parts[i] = SpritePart.read(dis);
        }
    }

    public short getDelay() {
        return delay;
    }

    public SpritePart[] getParts() {
        return parts;
    }

	public void draw(Canvas canvas, int dx, int dy, boolean mirror, float baseScaleX, float baseScaleY) {
		// The tables are handed over through a class-level call rather than through each part, so
		// this happens on every draw, before any part is drawn.
		SpritePart.setTables(spriteSheets);
        // The two scales multiply. For example, a base scale of 2.0 and a frame scale of 1.5 give
        // 3.0.
        float scaleX = baseScaleX * this.scaleX;
        float scaleY = baseScaleY * this.scaleY;
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != null) {
                parts[i].draw(canvas, dx, dy, mirror, scaleX, scaleY);
            }
        }
    }

    @Override
    public void dispose() {
    	spriteSheets = null;
        for (int i = 0; i < parts.length; i++) {
            parts[i] = null;
        }
        parts = null;
    }
}
