/*
 * One drawable piece of a sprite that points at a frame in a SpriteTable from a static shared
 * table list. read decodes a part from a stream, and draw turns the part's stored transform,
 * offset, scale and rotation into a SpriteTable.drawFrame call. For mirroring, draw remaps the
 * transform and reflects the offset across the frame's width or height. The caller's scale
 * multiplies both the offset and the part's own scale.
 */
package com.fenrarex.canceled.sprite;

import com.fenrarex.transfer.graphics.Canvas;

import java.io.DataInputStream;

public final class SpritePart {
	private static SpriteTable[] tables;
	private byte transform;
	private float angle;
	private byte blendMode;
	private short frame;
	private short tableIndex;
	private float offsetX;
	private float offsetY;
	private float pivotX;
	private float pivotY;
	private float scaleX;
	private float scaleY;
	/**
	 * Keeps the index read from the stream, so later setTableIndex or setImageId calls can be
	 * compared or undone.
	 */
	private short initialTableIndex;
	private boolean keepTransform;
	private boolean swapScale;
	private short paletteId = -1;

	private SpritePart() {
		this.scaleX = 1.0f;
		this.scaleY = 1.0f;
	}

	/**
	 * Stream order: table index, frame, x and y offsets, transform, keepTransform, blend mode,
	 * then an optional scale pair behind a flag, then angle. The pivot follows only when the angle
	 * is non-zero.
	 */
	public static SpritePart read(DataInputStream dataInputStream) throws Exception {
		SpritePart part = new SpritePart();
		part.tableIndex = dataInputStream.readShort();
		part.initialTableIndex = part.tableIndex;
		part.frame = dataInputStream.readShort();
		part.offsetX = dataInputStream.readFloat();
		part.offsetY = dataInputStream.readFloat();
		part.transform = dataInputStream.readByte();
		part.keepTransform = dataInputStream.readBoolean();
		// For transforms 1, 3, 6 and 7 the horizontal and vertical scales are swapped at draw time.
		if (part.transform == 1 || part.transform == 3 || part.transform == 6 || part.transform == 7) {
			part.swapScale = true;
		} else {
			part.swapScale = false;
		}
		part.blendMode = dataInputStream.readByte();
		if (dataInputStream.readBoolean()) {
			// Scales are stored as percentages: 150 reads as 1.5. Without the flag both stay at
			// 1.0.
			part.scaleX = ((float)dataInputStream.readShort()) / 100.0f;
			part.scaleY = ((float)dataInputStream.readShort()) / 100.0f;
		}
		part.angle = dataInputStream.readFloat();
		// With angle 0 the pivot stays 0, and SpriteTable.drawFrame then uses the frame centre
		// instead.
		if (part.angle != 0.0f) {
			part.pivotX = dataInputStream.readFloat();
			part.pivotY = dataInputStream.readFloat();
		}
		return part;
	}

	public short getTableIndex() {
		return tableIndex;
	}

	public void setTableIndex(short tableIndex) {
		this.tableIndex = tableIndex;
	}

	/**
	 * The image id is the table index under another name; both setters change the same field.
	 */
	public short getImageId() {
		return tableIndex;
	}

	public void setImageId(short imageId) {
		tableIndex = imageId;
	}

	/** The palette the part is drawn with; -1 (the default) keeps the canvas palette. */
	public short getPaletteId() {
		return paletteId;
	}

	public void setPaletteId(short paletteId) {
		this.paletteId = paletteId;
	}

	public short getInitialTableIndex() {
		return initialTableIndex;
	}

	public short getFrameIndex() {
		return frame;
	}

	public void setFrameIndex(short frameIndex) {
		frame = frameIndex;
	}

	/**
	 * Shared by every part and indexed by table index. It must be set before any draw.
	 */
	public static void setTables(SpriteTable[] tables) {
		SpritePart.tables = tables;
	}

	public void draw(Canvas g, int x, int y, boolean mirror, float scaleX, float scaleY, float angle, float pivotX, float pivotY) {
		byte transform = this.transform;
		float offsetX = this.offsetX;
		float offsetY = this.offsetY;
		SpriteTable table = tables[this.tableIndex];
		// An empty table slot draws nothing; an index past the array's end throws.
		if (table == null) return;
		if (mirror) {
			// Taken from the unmirrored transform, so parts read as 6 or 7 still reflect by height
			// after the remap.
			boolean exchangeWidthHeight = transform == 6 || transform == 7;
			// Map each transform to its horizontally mirrored counterpart
			if (transform == 0) {
				transform = 4;
			} else if (transform == 4) {
				transform = 0;
			} else if (transform == 2) {
				transform = 5;
			} else if (transform == 5) {
				transform = 2;
			} else if (transform == 1) {
				transform = 6;
			} else if (transform == 6) {
				transform = 1;
			} else if (transform == 3) {
				transform = 7;
			} else if (transform == 7) {
				transform = 3;
			}
			if (transform == 6 || transform == 7 || exchangeWidthHeight) {
				// Reflects the offset across the frame's extent: offsetX 5, width 20 and scale 1
				// give -25. Transforms 1, 3, 6 and 7 use the height as the extent.
				offsetX = -offsetX - ((float)table.getHeight(this.frame)) * this.scaleX;
			} else {
				offsetX = -offsetX - ((float)table.getWidth(this.frame)) * this.scaleX;
			}
			if (angle != 0.0f) {
				angle = -angle;
			}
		}
		// The caller's scale applies after mirroring, so the reflected offset is scaled as well.
		if (scaleX != 1.0f) {
			offsetX *= scaleX;
		}
		if (scaleY != 1.0f) {
			offsetY *= scaleY;
		}
		float drawW = this.scaleX * scaleX;
		float drawH = this.scaleY * scaleY;
		// Set by read for transforms 1, 3, 6 and 7, so the combined scales are exchanged before
		// drawing.
		if (this.swapScale) {
			float tmp = drawH;
			drawH = drawW;
			drawW = tmp;
		}
		// With keepTransform the stored transform is used, ignoring the mirror remap, but the
		// mirrored offset and negated angle still apply.
		if (this.paletteId != -1) g.setPalette(this.paletteId);
		// The palette is set only for this draw and reset to -1 afterwards.
		table.drawFrame(g, this.frame, offsetX + ((float) x), offsetY + ((float) y), 20, this.keepTransform ? this.transform : transform, drawW, drawH, angle, pivotX, pivotY, this.blendMode);
		if (this.paletteId != -1) g.setPalette(-1);
	}

	public void draw(Canvas g, int x, int y, boolean mirror, float scaleX, float scaleY) {
		// Uses the angle and pivot read from the stream.
		draw(g,  x, y, mirror, scaleX,  scaleY, this.angle, this.pivotX, this.pivotY);
	}
}
