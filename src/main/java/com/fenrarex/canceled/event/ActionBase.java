package com.fenrarex.canceled.event;

import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.core.lifecycle.Updatable;

/**
 * update receives the truncated step end from InterpolatingDispatcher.
 */
public abstract class ActionBase implements Updatable {
	public abstract void play(int kind, GameActor actor);

	public abstract void reset();

	public abstract void update(int step);

	// The engine's load events: a progress step, a finished load (kind 0 new game, 1 continue,
	// 2 scene switch, with the hero), a failed load.
	public void onLoadStep(int step) {
		update(step);
	}

	public void onLoadFinished(int kind, GameActor actor) {
		play(kind, actor);
	}

	public void onLoadFailed() {
		reset();
	}
}
