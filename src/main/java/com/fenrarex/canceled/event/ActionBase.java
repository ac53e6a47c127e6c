package com.fenrarex.canceled.event;

import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.core.lifecycle.Updatable;

/**
 * update receives the truncated step end from InterpolatingDispatcher.
 */
public abstract class ActionBase implements Updatable {
	public abstract void play(int tick, GameActor actor);

	public abstract void reset();

	public abstract void update(int step);
}
