/*
 * Sets one of the target's properties through setStat. The new value is computed from the current
 * property with an EventOperations operation and two operands.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.canceled.event2.EventOperations;
import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.engine.data.DataLoadable;
import java.io.DataInputStream;

public class StatSetAction extends TargetedAction implements DataLoadable {
	/**
	 * Read as a signed byte, so stream values above 127 become negative indices.
	 */
	private byte statIndex;
	private byte operation;
	private int operandA;
	private int operandB;
	private boolean requireFlag;

	@Override
	public void load(DataInputStream dis) throws Exception {
		targetId = dis.readShort();
		statIndex = dis.readByte();
		operation = dis.readByte();
		operandA = dis.readInt();
		operandB = dis.readInt();
		requireFlag = dis.readBoolean();
	}

	@Override
	protected void applyTo(GameActor caster, GameActor target) {
		// When requireFlag is set, the target's flag 64 is passed on. Otherwise false is passed
		// whatever the target's flags.
		target.setStat(statIndex, EventOperations.computeValue(operation, target.properties[statIndex],
				operandA, operandB), requireFlag ? target.checkFlag(64) : false,
				target.baseInfo[27]);
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
