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

    public int index = -1;
    private short originX;
    private short originY;
    private short frameId;
    private short hitRangeX;
    private short hitRangeY;
    private float scaleX;
    private float scaleY;
    private short anchor;
    private short[] drawBuffer = new short[2];

    @Override
    public void readData(DataInputStream dis) throws Exception {
        // The animation index is resolved at once against the array given at construction, so that
        // array must already be filled.
        short idx = dis.readShort();
        originX = dis.readShort();
        originY = dis.readShort();
        frameId = dis.readShort();

        hitRangeX = dis.readShort();
        hitRangeY = dis.readShort();
        scaleX = dis.readShort() / 100.0F;
        scaleY = dis.readShort() / 100.0F;

        anchor = dis.readShort();

        animation = animations[idx];
    }

    public SpriteInstance(Animation[] animations1) {
    	animations = animations1;
    }

    @Override
    public short getBaseX() {
        return originX;
    }

    @Override
    public short getBaseY() {
        return originY;
    }

    public short getFrameId() {
        return frameId;
    }

    public boolean hitTest(int x, int y, int width, int height) {
        short w = animation.getWidth();
        short h = animation.getHeight();

        int x1 = originX + animation.getOriginX();
        int y1 = originY + animation.getOriginY();
        // hitRangeX and hitRangeY scale the input position as a percentage. Example: x 200 with
        // hitRangeX 50 gives 100.
        int x2 = x * hitRangeX / 100;
        int y2 = y * hitRangeY / 100;

        return Collision.intersects(x1, y1, w, h, x2, y2, width, height);
    }

	/**
	 * drawBuffer holds the frame index and tick count; it advances before drawing, so the first
	 * draw may already show a later frame. The mirror flag comes from bit test 4 on anchor.
	 */
	public void draw(Canvas canvas, int dx, int dy) {
		animation.advance(drawBuffer);
		animation.draw(canvas, originX - dx * hitRangeX / 100, originY - dy * hitRangeY / 100, drawBuffer, EventOperations.testBits(anchor, 4), scaleX, scaleY);
    }

    @Override
    public void dispose() {
    	drawBuffer = null;
    	animation = null;
    	animations = null; 
    }
}
