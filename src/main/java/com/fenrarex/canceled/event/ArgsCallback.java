/*
 * Turns an untyped four-argument event into a typed call; args must be ActionBase, Float, Float,
 * Integer in that order, or the casts throw.
 */
package com.fenrarex.canceled.event;

import com.fenrarex.engine.common.ArgsListener;

public abstract class ArgsCallback implements ArgsListener {
	@Override
	public void handle(Object... args) {
		applyToPart((ActionBase) args[0], (Float) args[1], (Float) args[2], (Integer) args[3]);
	}

	public abstract void applyToPart(ActionBase action, float from, float to, int partIndex);
}
