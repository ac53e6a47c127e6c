package com.fenrarex.canceled.zka.xkmg.unit;

import com.fenrarex.ui.tips.TipCallback;
import com.fenrarex.ui.widget.WidgetAnimation;

public interface UnitContext extends TipCallback {
	/**
	 * Returns a FrameSequence for unit; implementations also act as TipCallback.
	 */
	public com.fenrarex.canceled.animation.FrameSequence playFrame( com.fenrarex.transfer.graphics.Canvas dc , WidgetAnimation unit , int stage , int atkEnergy , float attackWeight , float defenseWeight , boolean isNear );

	public com.fenrarex.canceled.animation.FrameSequence playFrame( com.fenrarex.transfer.graphics.Canvas dc , WidgetAnimation unit , int stage , int atkEnergy , float attackWeight , float defenseWeight );
}
