/*
 * Holds a blend slot and layer and pushes them to a canvas before a draw. reset then returns the
 * canvas to -1 afterwards.
 */
package com.fenrarex.canceled.effect;

import com.fenrarex.transfer.graphics.Canvas;

public class BlendState {
	private int slot;
	private int layer;

	public BlendState() {
		this.slot = -1;
		this.layer = -1;
	}

	public void setLayer(int layer) {
		this.layer = layer;
	}

	public void setSlot(int slot) {
		this.slot = slot;
	}

	public void apply(Canvas g) {
		// -1 means no slot was set, so the canvas slot is left untouched; the layer is set either
		// way.
		if (this.slot != -1) {
			g.setBlendSlot(this.slot);
		}
		g.setBlendLayer(this.layer);
	}

	public void reset(Canvas g) {
		if (this.slot != -1) {
			g.setBlendSlot(-1);
		}
		g.setBlendLayer(-1);
	}
}
