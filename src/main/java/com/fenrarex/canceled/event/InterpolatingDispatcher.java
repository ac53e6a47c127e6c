package com.fenrarex.canceled.event;

import com.fenrarex.engine.common.EventDispatcher;
import com.fenrarex.engine.common.ListenerRegistry;

public class InterpolatingDispatcher extends EventDispatcher {
	/**
	 * One private key, so dispatch reaches only listeners added through this class.
	 */
	private static final Object LISTENER_KEY = new Object();

	public void addListener(ArgsCallback listener) {
		getListenerRegistry().register(LISTENER_KEY, listener);
	}

	public void dispatch(ActionBase actor, float startTime, float endTime, int partIndex) {
		fire(LISTENER_KEY, actor, Float.valueOf(startTime), Float.valueOf(endTime), Integer.valueOf(partIndex));
	}

	// Splits the range into equal steps, one per registered listener
	@Override
	public void deliver(ListenerRegistry.Entry listener, Object... objArr) {
		int count = listener.count();
		ActionBase actor = (ActionBase) objArr[0];
		float start = (Float) objArr[1];
		float end = (Float) objArr[2];
		int partIndex = (Integer) objArr[3];
		// Start 0, end 90 and 3 listeners give ranges 0–30, 30–60 and 60–90.
		float step = (end - start) / ((float) count);
		float y0 = start;
		// With no listener list the bound becomes i, so the loop never runs.
		for (int i = 0; i < (listener.listeners == null ? i : count); ++i) {
			float y1 = start + step;
			((ArgsCallback) listener.listeners.get(i)).applyToPart(actor, y0, y1, partIndex);
			// After each listener the actor gets its step end truncated to int.
			actor.update((int) y1);
			y0 = y1;
			start = y1;
		}
	}

}
