/*
 * Reads a target id and three ints. When applied, it removes skills from the resolved target,
 * using the min order, max order and count exactly as loaded.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

public class RemoveSkillsAction extends TargetedAction implements DataLoadable {
	private int minOrder;
	private int maxOrder;
	private int count;

	/**
	 * The caster argument is not used. Only the target's skills change.
	 */
	@Override
	protected void applyTo(GameActor caster, GameActor target) {
		// The arguments are passed in the same min, max and count order as RemoveBuffAction.
		target.removeSkills(minOrder, maxOrder, count);
	}

	@Override
	public void load(DataInputStream dis) throws Exception {
		// Layout: one short target id, then three ints (min, max, count), 14 bytes in all.
		targetId = dis.readShort();
		minOrder = dis.readInt();
		maxOrder = dis.readInt();
		count = dis.readInt();
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
