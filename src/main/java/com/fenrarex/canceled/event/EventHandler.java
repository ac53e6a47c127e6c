/*
 * Abstract callbacks for scripted events, their completion and text messages; it holds no logic of
 * its own.
 */
package com.fenrarex.canceled.event;

import com.fenrarex.core.lifecycle.Updatable;

public abstract class EventHandler implements Updatable {
	public abstract void onEvent(int eventId, int waitSteps, int param3, int mapId, String commandString);

	public abstract void onComplete();
	
	public abstract void onMessage(String message);
}
