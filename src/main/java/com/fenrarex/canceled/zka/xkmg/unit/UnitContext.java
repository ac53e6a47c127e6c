/*
 * Drawing callback for units. Both playFrame overloads take a canvas, a WidgetAnimation, an offset
 * and x and y scales and return a FrameSequence; the first also takes loadOriginal. The interface
 * also carries the TipCallback methods.
 */
package com.fenrarex.canceled.zka.xkmg.unit;

import com.fenrarex.ui.tips.TipCallback;
import com.fenrarex.ui.widget.WidgetAnimation;

public interface UnitContext extends TipCallback {
	/**
	 * Returns a FrameSequence for env; implementations also act as TipCallback.
	 */
	public com.fenrarex.canceled.animation.FrameSequence playFrame( com.fenrarex.transfer.graphics.Canvas g , WidgetAnimation env , int offsetX , int offsetY , float scaleX , float scaleY , boolean loadOriginal );

	public com.fenrarex.canceled.animation.FrameSequence playFrame( com.fenrarex.transfer.graphics.Canvas g , WidgetAnimation env , int offsetX , int offsetY , float scaleX , float scaleY );
}
