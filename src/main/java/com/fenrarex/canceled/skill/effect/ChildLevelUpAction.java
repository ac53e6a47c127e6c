/*
 * Raises a unit's stat 14 by a percentage of the caster's stat 14 and then levels that unit up.
 * load reads a target id and a data index, attach resolves the target once, and run maps it onto
 * the current caster before applying the bonus.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.canceled.game.script.SkillAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.zka.xkmg.unit.PlayerInventory;
import com.fenrarex.engine.data.DataLoadable;
import java.io.DataInputStream;

public class ChildLevelUpAction extends SkillAction implements DataLoadable {
	private short targetId;
	private short valueIndex;
	private PlayerInventory summon;

	@Override
	public void load(DataInputStream dis) throws Exception {
		targetId = dis.readShort();
		valueIndex = dis.readShort();
	}

	@Override
	public void attach(GameActor actor) {
		super.attach(actor);
		summon = (PlayerInventory) findTarget(actor, targetId);
	}

	@Override
	public int run(GameActor caster) {
		int percent;
		PlayerInventory target;

		refreshTargets(caster);
		// With no resolved target the caster itself is cast, so in that case the caster must be a
		// PlayerInventory.
		target = summon == null ? (PlayerInventory) caster : (PlayerInventory) caster
				.getReplaceActor(summon);

		if (target != null) {
			// 按百分比从施放者累加属性 14
			percent = target.customData[valueIndex];
			// Integer math truncates. A caster value of 250 at percent 30 adds 75, while 15 at
			// percent 33 adds only 4.
			target.properties[14] += caster.properties[14] * percent / 100;
			// 进行升级
			target.levelUp(false);
		}

		return 0;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
