/*
 * Delivers one time range to the ArgsCallback listeners registered under a private key, splitting
 * the range evenly among them. After each listener runs, the action is advanced to the end of that
 * listener's slice.
 */
package com.fenrarex.canceled.event;

import com.fenrarex.engine.common.EventDispatcher;
import com.fenrarex.engine.common.ListenerRegistry;

public class InterpolatingDispatcher extends EventDispatcher {
	/**
	 * A private key, so only listeners added through addListener receive dispatch calls.
	 */
	private static final Object LISTENER_KEY = new Object();

	public void addListener(ArgsCallback listener) {
		getListenerRegistry().register(LISTENER_KEY, listener);
	}

	public void dispatch(ActionBase action, float startTime, float endTime, int partIndex) {
		fire(LISTENER_KEY, action, startTime, endTime, partIndex);
	}

	// Splits the range into equal steps, one per registered listener
	@Override
	public void deliver(ListenerRegistry.Entry entry, Object... args) {
		int count = entry.count();
		ActionBase action = (ActionBase) args[0];
		float start = (Float) args[1];
		float end = (Float) args[2];
		int partIndex = (Integer) args[3];
		// With start 0, end 30 and three listeners, step is 10. The listeners receive 0–10, 10–20
		// and 20–30, and the action gets update(10), update(20) and update(30).
		float step = (end - start) / count;
		float from = start;
		// When the listener list is null the bound becomes i itself, so 0 < 0 fails and nothing
		// runs. A count of 0 also runs no iterations.
		for (int i = 0; i < (entry.listeners == null ? i : count); ++i) {
			float to = start + step;
			((ArgsCallback) entry.listeners.get(i)).applyToPart(action, from, to, partIndex);
			// After each listener the action gets its step end truncated to int.
			action.update((int) to);
			from = to;
			start = to;
		}
	}

}
