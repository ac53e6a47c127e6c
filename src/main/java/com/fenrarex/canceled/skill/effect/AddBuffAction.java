package com.fenrarex.canceled.skill.effect;

import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

public class AddBuffAction extends TargetedAction implements DataLoadable {
	private int buffKind;
	private int buffLevel;
	private int buffDuration;

	@Override
	protected void applyTo(GameActor caster, GameActor target) {
		// The arguments are passed in the same kind, level and duration order as RemoveBuffAction.
		target.removeSkills(buffKind, buffLevel, buffDuration);
	}

	@Override
	public void load(DataInputStream dis) throws Exception {
		// Layout: one short target id, then three ints (kind, level, duration), 14 bytes in all.
		targetId = dis.readShort();
		buffKind = dis.readInt();
		buffLevel = dis.readInt();
		buffDuration = dis.readInt();
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
