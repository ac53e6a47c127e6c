package com.fenrarex.canceled.trigger.state;

import com.fenrarex.core.lifecycle.Updatable;

/**
 * 触发条件的接口类。
 *
 */
public interface Condition extends Updatable {
	/**
	 * ControlTrigger passes the target control as args[0], followed by the parsed parameters.
	 */
	boolean check(Object... args);
}
