/*
 * Callback told the id of each action group that finishes.
 */
package com.fenrarex.canceled.trigger.state;

import com.fenrarex.core.lifecycle.Updatable;

/**
 * State transition notifications.
 *
 */
public interface StepListener extends Updatable {
	void onStep(int groupId);
}
