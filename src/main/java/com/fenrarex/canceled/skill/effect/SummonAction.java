/*
 * Adds a new unit to the target unit's stage and places it at coordinates taken from the new
 * unit's own data slots. It can also mark the unit's tile on the map. It then derives one of the
 * new unit's data values from the original unit's value. Nothing happens when addObject returns
 * null.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.canceled.event2.EventOperations;
import com.fenrarex.canceled.images.TileMap;
import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

public class SummonAction extends TargetedAction implements DataLoadable {
	private short valueIndex;
	private byte operation;
	private int operandA;
	private int operandB;
	private boolean showEffect;
	private short xIndex;
	private short yIndex;

	/**
	 * The stream layout is 18 bytes: a short target id, a short value index, a byte operation, two
	 * ints, a boolean, then two short coordinate indices.
	 */
	@Override
	public void load(DataInputStream dis) throws Exception {
		targetId = dis.readShort();
		valueIndex = dis.readShort();
		operation = dis.readByte();
		operandA = dis.readInt();
		operandB = dis.readInt();
		showEffect = dis.readBoolean();
		xIndex = dis.readShort();
		yIndex = dis.readShort();
	}

	@Override
	protected void applyTo(GameActor self, GameActor unit) {
		TileMap map;
		GameActor actor;
		short destx, desty;

		actor = unit.getStage().addObject(unit);
		if (actor != null) {
			map = unit.getTileMap();
			// Coordinates are truncated to short and used both for the position and for the map
			// mark.
			destx = (short) actor.customData[xIndex];
			desty = (short) actor.customData[yIndex];
			actor.setPosition(destx, desty);

			if (showEffect) {
				actor.setFlag(16);
				// The mark uses 4 with a last argument chosen by role base, 0 or 1, when flag 1 is
				// set, and 2 when it is not.
				if (actor.checkFlag(1)) {
					map
							.setFlag((byte) 4, destx, desty,
									actor.getRoleBase() == 0 ? (byte) 0
											: (byte) 1);
				} else {
					map.setFlag((byte) 4, destx, desty,
							(byte) 2);
				}
			} else {
				actor.clearFlag(16);
			}

			// 以原单位的取值计算新单位的取值
			actor.customData[valueIndex] = EventOperations.computeValue(
					operation, unit.customData[valueIndex], operandA,
					operandB);
		}
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
