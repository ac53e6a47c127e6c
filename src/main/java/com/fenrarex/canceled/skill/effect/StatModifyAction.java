/*
 * Rewrites one slot of the target's unifiedCustomData. The new value comes from applying an
 * EventOperations operation to the slot's current value with two operands read from the stream.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.canceled.event2.EventOperations;
import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.engine.data.DataLoadable;
import java.io.DataInputStream;

public class StatModifyAction extends TargetedAction implements DataLoadable {
	private short statIndex;
	private byte operation;
	private int operandA;
	private int operandB;

	/**
	 * The stream layout is 13 bytes: a short target id, a short slot index, a byte operation, then
	 * two ints.
	 */
	@Override
	public void load(DataInputStream dis) throws Exception {
		targetId = dis.readShort();
		statIndex = dis.readShort();
		operation = dis.readByte();
		operandA = dis.readInt();
		operandB = dis.readInt();
	}

	@Override
	protected void applyTo(GameActor caster, GameActor target) {
		target.unifiedCustomData[statIndex] = EventOperations.computeValue(
				operation, target.unifiedCustomData[statIndex], operandA,
				operandB);
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
