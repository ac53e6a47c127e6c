/*
 * Gives a stat bonus to one actor using values read from two other actors, all three chosen per
 * run. attach resolves the three targets once. run maps each target onto the current caster and
 * falls back to the caster itself when a target is missing. Any slot that resolves to a
 * PassiveUnit is expanded to the caster's group members, so the bonus is applied once per member.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.canceled.game.script.SkillAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.zka.xkmg.unit.PassiveUnit;
import java.io.DataInputStream;
import java.util.List;

public class TripleTargetAction extends SkillAction implements DataLoadable {
	private short secondTargetId;
	private short firstTargetId;
	private byte secondTargetKind;
	private short secondIndex;
	private short thirdTargetId;
	private byte thirdTargetKind;
	private short thirdIndex;

	private GameActor secondTarget;
	private GameActor thirdTarget;

	@Override
	public void load(DataInputStream dis) throws Exception {
		// The order of reads is the stream layout, and firstTargetId comes before secondTargetId.
		// Reordering them swaps which target id each field gets.
		firstTargetId = dis.readShort();
		secondTargetId = dis.readShort();
		secondTargetKind = dis.readByte();
		secondIndex = dis.readShort();
		thirdTargetId = dis.readShort();
		thirdTargetKind = dis.readByte();
		thirdIndex = dis.readShort();
	}

	@Override
	public void attach(GameActor actor) {
		super.attach(actor);
		target = findTarget(actor, firstTargetId);
		secondTarget = findTargetOfKind(actor, secondTargetId,
				secondTargetKind);
		thirdTarget = findTargetOfKind(actor, thirdTargetId,
				thirdTargetKind);
	}

	@Override
	public int run(GameActor caster) {
		refreshTargets(caster);
		GameActor a;
		GameActor b;
		GameActor c;
		List<GameActor> list1 = null;
		List<GameActor> list2 = null;
		List<GameActor> list3 = null;
		int size;

		a = target == null ? caster : caster.getReplaceActor(target);
		b = secondTarget == null ? caster : caster
				.getReplaceActor(secondTarget);
		c = thirdTarget == null ? caster : caster.getReplaceActor(thirdTarget);

		// Each passive slot gets its own member list. A slot that is not passive keeps one fixed
		// actor for every iteration.
		if (a instanceof PassiveUnit) {
			list1 = caster.getGroupMembers();
		}
		if (b instanceof PassiveUnit) {
			list2 = caster.getGroupMembers();
		}
		if (c instanceof PassiveUnit) {
			list3 = caster.getGroupMembers();
		}

		if (list1 != null || list2 != null || list3 != null) {
			GameActor first;
			GameActor second;
			GameActor third;

			// The loop length comes from getGroupCount while the entries come from
			// getGroupMembers, so the list must hold at least that many entries. With only a
			// passive and a group count of 3, members 0, 1 and 2 each get a bonus from the same b
			// and c.
			size = caster.getGroupCount();
			for (int i = 0; i < size; i++) {
				first = list1 == null ? a : list1.get(i);
				second = list2 == null ? b : list2.get(i);
				third = list3 == null ? c : list3.get(i);

				applyEffect(first, second, third);
			}
		} else {
			applyEffect(a, b, c);
		}

		return 0;
	}

	/**
	 * The first actor receives the bonus. The second and third only supply stat values looked up
	 * by their kind and index.
	 */
	private void applyEffect(GameActor a, GameActor b, GameActor c) {
		a.applyStatBonus(getStatValue(b, secondTargetKind, secondIndex),
				getStatValue(c, thirdTargetKind, thirdIndex));
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
