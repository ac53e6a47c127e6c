package com.fenrarex.canceled.skill.effect;

import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

public class RemoveBuffAction extends TargetedAction implements DataLoadable {
	private int minGroup;
	private int maxGroup;
	private int count;

	@Override
	protected void applyTo(GameActor caster, GameActor target) {
		// The arguments are passed in the same min, max and count order as RemoveSkillsAction.
		target.removeBuff(minGroup, maxGroup, count);
	}

	@Override
	public void load(DataInputStream dis) throws Exception {
		// Layout: one short target id, then three ints (min, max, count), 14 bytes in all.
		targetId = dis.readShort();
		minGroup = dis.readInt();
		maxGroup = dis.readInt();
		count = dis.readInt();
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
