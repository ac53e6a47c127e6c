/*
 * Loads a sprite sheet: one atlas image plus, for each frame, a crop rectangle within it. The crop
 * rectangles sit in two short arrays with two slots per frame. SpritePart reads frame sizes from
 * it for mirroring and calls drawFrame to draw a crop with transform, scale and rotation. dispose
 * releases the atlas and clears the arrays.
 */
package com.fenrarex.canceled.sprite;

import com.fenrarex.transfer.graphics.Canvas;
import com.fenrarex.transfer.device.ImageLoader;
import com.fenrarex.transfer.graphics.ImageSheet;
import com.fenrarex.transfer.platform.ResourceLoader;

import java.io.DataInputStream;
import java.io.InputStream;

public final class SpriteTable implements com.fenrarex.core.lifecycle.Updatable {
	private ImageSheet atlas;
	private short[] frameOffsets;
	private short[] frameSizes;
	
	private SpriteTable() {}

	/**
	 * On entry stringBuilder holds the path suffix. spritePath is prefixed to it to open the data,
	 * then the builder is cleared and refilled to build the atlas path, so the caller's contents
	 * are lost.
	 */
	public static SpriteTable load(String spritePath, StringBuilder stringBuilder) throws Exception {
		SpriteTable table = new SpriteTable();
		stringBuilder.insert(0, spritePath);
		InputStream inputStream = ResourceLoader.open(stringBuilder.toString());
		DataInputStream dataInputStream = new DataInputStream(inputStream);
		try {
			stringBuilder.delete(0, stringBuilder.length());
			stringBuilder.append(spritePath);
			short atlasId = dataInputStream.readShort();
			StringBuilder imagePath;
			// Only positive ids take appendId; 0 and negative ids go to appendNegativeId.
			if (atlasId >  0) {
				imagePath = ResourceLoader.appendId(stringBuilder, atlasId);
			} else {
				imagePath = ResourceLoader.appendNegativeId(stringBuilder, atlasId);
			}
			table.atlas = ImageLoader.load(imagePath.toString());
			int frameCount = dataInputStream.readInt();
			// Two slots per frame, so 5 frames need arrays of length 10.
			int slotCount = frameCount << 1;
			table.frameOffsets = new short[slotCount];
			table.frameSizes = new short[slotCount];
			// Each frame holds two slots: x/width first, y/height second
			for (int i = 0; i < frameCount; ++i) {
				int slot = i << 1;
				int nextSlot = slot + 1;
				table.frameOffsets[slot] = dataInputStream.readShort();
				table.frameOffsets[nextSlot] = dataInputStream.readShort();
				table.frameSizes[slot] = dataInputStream.readShort();
				table.frameSizes[nextSlot] = dataInputStream.readShort();
			}
		} finally {
			// The stream is closed even when a read fails; the exception then propagates and no
			// table is returned.
			dataInputStream.close();
		}
		return table;
	}

	@Override
	public void dispose() {
		// After dispose, every size lookup or draw on this table throws.
		atlas.dispose();
		atlas = null;
		frameOffsets = null;
		frameSizes = null;
	}

	/**
	 * frame is a frame index. Width sits at 2*frame and height at 2*frame+1, and an index out of
	 * range throws.
	 */
	public int getWidth(int frame) {
		return frameSizes[frame << 1];
	}

	public int getHeight(int frame) {
		return frameSizes[(frame << 1) + 1];
	}

	public void drawFrame(Canvas g, int frame, float x, float y, int anchor, int transform, float scaleX, float scaleY, float angle, float pivotX, float pivotY, byte blendMode) {
		int idx = frame << 1;
		int nextIdx = idx + 1;
		short cropX = frameOffsets[idx];
		short cropY = frameOffsets[nextIdx];
		short cropWidth = frameSizes[idx];
		short cropHeight = frameSizes[nextIdx];
		// Without rotation the pivot is the frame centre
		if (angle == 0.0f) {
			// Halving by shift drops the fraction, so a width of 33 gives a pivot of 16.
			pivotX = (float)(cropWidth >> 1);
			pivotY = (float)(cropHeight >> 1);
		}
		g.drawRegion(atlas, x, y, cropX, cropY, cropWidth, cropHeight, anchor, transform, scaleX, scaleY, angle, pivotX, pivotY, blendMode);
	}
}
