/*
 * Drives a renderer's press or drag effect at a point offset from the target unit's position. The
 * renderer is fetched from the platform when the action is constructed. Each applyTo reads a
 * per-target value that either feeds the effect or, at the -1 marker, turns that effect off.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.addin.render.RenderAddin;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

public class PositionedEffectAction extends TargetedAction implements
		DataLoadable {
	private short valueIndex;
	private short offsetX;
	private short offsetY;

	private byte mode;

	private RenderAddin effectPlayer;

	public PositionedEffectAction() {
		this.effectPlayer = Platform.getInstance().getRenderAddin();
	}

	@Override
	public void load(DataInputStream dis) throws Exception {
		targetId = dis.readShort();
		valueIndex = dis.readShort();
		offsetX = dis.readShort();
		offsetY = dis.readShort();
		mode = dis.readByte();
	}

	@Override
	protected void applyTo(GameActor self, GameActor target) {
		int newX = target.getX() + offsetX;
		int newY = target.getY() + offsetY;
		// The stored value is in hundredths, so 150 becomes 1.5. Only a stored -100 gives the -1
		// that deactivates the existing effect.
		float value = target.customData[valueIndex];
		value = value / 100;
		boolean doEffect = value != -1;

		// Modes other than 0 and 1 do nothing.
		switch (mode) {
		case 0: // 按下
			if (doEffect) {
				effectPlayer.pressAt(newX, newY, value);
			} else {
				if (effectPlayer.pressEffect != null) {
					effectPlayer.pressEffect.setActive(false);
				}
			}
			break;
		case 1: // 拖动
			if (doEffect) {
				effectPlayer.dragAt(newX, newY, value);
			} else {
				if (effectPlayer.dragEffect != null) {
					effectPlayer.dragEffect.setActive(false);
				}
			}
			break;
		}
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
