package com.fenrarex.canceled.sprite;

import com.fenrarex.transfer.graphics.Canvas;

import java.io.DataInputStream;

/**
 * One drawable piece of a sprite: a frame in a shared SpriteTable plus its offset, transform,
 * scale, blend mode and rotation.
 */
public final class SpritePart {
	private static SpriteTable[] tables;
	private byte action;
	private float angle;
	private byte blendMode;
	private short frame;
	private short slot;
	private float offsetX;
	private float offsetY;
	private float rotationx;
	private float rotationy;
	private float scaleX;
	private float scaleY;
	private short initialSlot;
	private boolean keepTransform;
	private boolean swapScale;
	private short paletteId = -1;

	/**
	 * Scale defaults to 1 because the stream may omit the scale block.
	 */
	private SpritePart() {
		this.scaleX = 1.0f;
		this.scaleY = 1.0f;
	}

	/**
	 * Fields must be read in stream order. The scale shorts follow only when a true flag precedes
	 * them, and the pivot floats follow only when the angle is nonzero.
	 */
	public static SpritePart read(DataInputStream dataInputStream) throws Exception {
		SpritePart spPart = new SpritePart();
		spPart.slot = dataInputStream.readShort();
		spPart.initialSlot = spPart.slot;
		spPart.frame = dataInputStream.readShort();
		spPart.offsetX = dataInputStream.readFloat();
		spPart.offsetY = dataInputStream.readFloat();
		spPart.action = dataInputStream.readByte();
		spPart.keepTransform = dataInputStream.readBoolean();
		// For actions 1, 3, 6 and 7 the horizontal and vertical scales are swapped at draw time.
		if (spPart.action == 1 || spPart.action == 3 || spPart.action == 6 || spPart.action == 7) {
			spPart.swapScale = true;
		} else {
			spPart.swapScale = false;
		}
		spPart.blendMode = dataInputStream.readByte();
		if (dataInputStream.readBoolean()) {
			// Scale is stored as a percentage, so 150 becomes 1.5.
			spPart.scaleX = ((float)dataInputStream.readShort()) / 100.0f;
			spPart.scaleY = ((float)dataInputStream.readShort()) / 100.0f;
		}
		spPart.angle = dataInputStream.readFloat();
		if (spPart.angle != 0.0f) {
			spPart.rotationx = dataInputStream.readFloat();
			spPart.rotationy = dataInputStream.readFloat();
		}
		return spPart;
	}

	public short getTableIndex() {
		return slot;
	}

	public void setTableIndex(short partsIndex) {
		slot = partsIndex;
	}

	public short getImageId() {
		return slot;
	}

	public void setImageId(short imageId) {
		slot = imageId;
	}

	/** The palette the part is drawn with; -1 (the default) keeps the canvas palette. */
	public short getPaletteId() {
		return paletteId;
	}

	public void setPaletteId(short paletteId) {
		this.paletteId = paletteId;
	}

	public short getInitialTableIndex() {
		return initialSlot;
	}

	public short getFrameIndex() {
		return frame;
	}

	public void setFrameIndex(short frameIndex) {
		frame = frameIndex;
	}

	/**
	 * Shared by every part and indexed by slot. It must be set before any draw.
	 */
	public static void setTables(SpriteTable[] tables) {
		SpritePart.tables = tables;
	}

	public void draw(Canvas g, int x, int y, boolean mirror, float scaleX, float scaleY, float angle, float rotationx, float rotationy) {
		byte transform = (byte) this.action;
		float offsetX = this.offsetX;
		float offsetY = this.offsetY;
		SpriteTable pa = tables[this.slot];
		// A missing table skips the draw silently.
		if (pa == null) return;
		if (mirror) {
			// Taken from the transform before remapping, so extent selection below sees both the
			// old and the new value.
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
			// Offset is mirrored across the frame's own extent: offset 10, width 20, scale 1 gives
			// -30.
			if (transform == 6 || transform == 7 || exchangeWidthHeight) {
				offsetX = -offsetX - ((float)pa.getHeight(this.frame)) * this.scaleX;
			} else {
				offsetX = -offsetX - ((float)pa.getWidth(this.frame)) * this.scaleX;
			}
			if (angle != 0.0f) {
				angle = -angle;
			}
		}
		// The caller's scale is applied after mirroring, so the mirrored offset is scaled too.
		if (scaleX != 1.0f) {
			offsetX *= scaleX;
		}
		if (scaleY != 1.0f) {
			offsetY *= scaleY;
		}
		float drawW = this.scaleX * scaleX;
		float drawH = this.scaleY * scaleY;
		if (this.swapScale) {
			float tmp = drawH;
			drawH = drawW;
			drawW = tmp;
		}
		// With keepTransform the stored action is used, ignoring the mirror remap, but the
		// mirrored offset and negated angle still apply.
		if (this.paletteId != -1) g.setPalette(this.paletteId);
		pa.drawFrame(g, this.frame, offsetX + ((float) x), offsetY + ((float) y), 20, this.keepTransform ? this.action : transform, drawW, drawH, angle, rotationx, rotationy, this.blendMode);
		if (this.paletteId != -1) g.setPalette(-1);
	}

	/**
	 * Uses the part's own angle and pivot read from the stream.
	 */
	public void draw(Canvas g, int x, int y, boolean mirror, float scaleX, float scaleY) {
		draw(g,  x, y, mirror, scaleX,  scaleY, this.angle, this.rotationx, this.rotationy);
	}
}
