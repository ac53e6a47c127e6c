/*
 * Plays a platform effect whose kind and value are read from the stream. Kinds 0, 1, 2 and 8 go to
 * a resolved receiver, kinds 3 and 4 are sent with no receiver, and every other kind does nothing.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.game.script.SkillAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

public class EffectPlayAction extends SkillAction {
	private short targetId;
	private byte effectKind;
	private short value;

	@Override
	public void load(DataInputStream dis) throws Exception {
		targetId = dis.readShort();
		effectKind = dis.readByte();
		value = dis.readShort();
	}

	@Override
	public void attach(GameActor actor) {
		super.attach(actor);
		target = findTarget(actor, targetId);
	}

	@Override
	public int run(GameActor caster) {
		// Only kinds that need a receiver break out of the switch. The others return before the
		// targets are refreshed.
		switch (effectKind) {
		case 0:
		case 1:
		case 2:
		case 8:
			break;
		case 3:
		case 4:
			// 不作用于具体目标
			Platform.getInstance().runEffect(null, effectKind, value);
			return 0;
		default:
			return 0;
		}

		refreshTargets(caster);
		GameActor receiver = null;
		// A configured target is mapped through the caster. Without one, the caster itself
		// receives the effect.
		if (target != null)
			receiver = caster.getReplaceActor(target);
		else
			receiver = caster;

		Platform.getInstance().runEffect(receiver, effectKind, value);
		return 0;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
