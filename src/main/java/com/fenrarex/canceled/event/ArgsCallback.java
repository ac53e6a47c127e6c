package com.fenrarex.canceled.event;

import com.fenrarex.engine.common.ArgsListener;

public abstract class ArgsCallback implements ArgsListener {
	@Override
	public void handle(Object... objArr) {
		// Arguments must be ActionBase, Float, Float, Integer in that order, or a
		// ClassCastException is thrown.
		applyToPart((ActionBase) objArr[0], ((Float) objArr[1]).floatValue(), ((Float) objArr[2]).floatValue(), ((Integer) objArr[3]).intValue());
	}

	public abstract void applyToPart(ActionBase actTar, float y1, float y2, int partIndex);
}
