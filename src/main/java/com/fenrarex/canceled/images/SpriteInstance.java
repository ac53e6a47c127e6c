/*
 * Represents a sprite placed on a map. It reads which of the map's shared animations it uses,
 * along with its position, layer, parallax percentages, scale and anchor bits. Each instance keeps
 * its own frame buffer, so instances that share one Animation still play independently. Each draw
 * call advances that buffer by one tick, which means playback speed follows how often draw is
 * called. Hit testing places the animation's box at the sprite's origin and checks it against a
 * rectangle whose position has been scaled by parallax.
 */
package com.fenrarex.canceled.images;

import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.engine.util.Collision;
import com.fenrarex.canceled.event2.EventOperations;
import com.fenrarex.canceled.engine.map.motion.MoveBase;
import com.fenrarex.core.lifecycle.Updatable;
import com.fenrarex.transfer.graphics.Canvas;

import java.io.DataInputStream;

public class SpriteInstance extends MoveBase implements DataLoadable, Updatable {
	
	private Animation[] animations;
	private Animation animation;

    public int updateStamp = -1;
    private short originX;
    private short originY;
    private short layer;
    private short parallaxX;
    private short parallaxY;
    private float scaleX;
    private float scaleY;
    private short anchor;
    /**
     * Holds the frame index in slot 0 and the tick count in slot 1. Both start at 0, so playback
     * begins on the first frame.
     */
    private short[] drawBuffer = new short[2];

    @Override
    public void readData(DataInputStream dis) throws Exception {
        short animationIndex = dis.readShort();
        originX = dis.readShort();
        originY = dis.readShort();
        layer = dis.readShort();

        parallaxX = dis.readShort();
        parallaxY = dis.readShort();
        // Scales are stored as hundredths, so a stored 50 becomes 0.5.
        scaleX = dis.readShort() / 100.0F;
        scaleY = dis.readShort() / 100.0F;

        anchor = dis.readShort();

        // The animation array must already be set by the constructor. An index outside that array
        // throws ArrayIndexOutOfBoundsException.
        animation = animations[animationIndex];
    }

    public SpriteInstance(Animation[] mapAnimations) {
    	animations = mapAnimations;
    }

    @Override
    public short getBaseX() {
        return originX;
    }

    @Override
    public short getBaseY() {
        return originY;
    }

    public short getLayer() {
        return layer;
    }

    public boolean hitTest(int x, int y, int width, int height) {
        short w = animation.getWidth();
        short h = animation.getHeight();

        // The box's top-left corner is the sprite's origin plus the animation's own origin offset.
        int x1 = originX + animation.getOriginX();
        int y1 = originY + animation.getOriginY();
        // parallaxX and parallaxY scale the input position as a percentage. Example: x 200 with
        // parallaxX 50 gives 100.
        int x2 = x * parallaxX / 100;
        int y2 = y * parallaxY / 100;

        return Collision.intersects(x1, y1, w, h, x2, y2, width, height);
    }

	public void draw(Canvas canvas, int dx, int dy) {
		animation.advance(drawBuffer);
		// The screen position subtracts the camera offset scaled by parallax. For example, origin
		// 300, dx 200 and parallaxX 50 give 300 - 100 = 200. Anchor bit value 4 selects mirroring.
		animation.draw(canvas, originX - dx * parallaxX / 100, originY - dy * parallaxY / 100, drawBuffer, EventOperations.testBits(anchor, 4), scaleX, scaleY);
    }

    @Override
    public void dispose() {
    	drawBuffer = null;
    	animation = null;
    	animations = null; 
    }
}
