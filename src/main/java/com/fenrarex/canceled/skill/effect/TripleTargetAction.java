package com.fenrarex.canceled.skill.effect;

import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.canceled.game.script.SkillAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.zka.xkmg.unit.PassiveUnit;
import java.io.DataInputStream;
import java.util.List;

/**
 * Resolves three actors and applies to the first one two stat values, one read from the second
 * actor and one from the third.
 */
public class TripleTargetAction extends SkillAction implements DataLoadable {
	private short firstTargetId;
	private short firstTargetId2;
	private byte firstTargetKind;
	private short effectType;
	private short secondTargetKind;
	private byte thirdTargetKind;
	private short valueStat;

	private GameActor secondTarget;
	private GameActor thirdTarget;

	@Override
	public void load(DataInputStream dis) throws Exception {
		// The order of reads is the stream layout, and firstTargetId2 comes before firstTargetId.
		// Reordering them swaps which target id each field gets.
		firstTargetId2 = dis.readShort();
		firstTargetId = dis.readShort();
		firstTargetKind = dis.readByte();
		effectType = dis.readShort();
		secondTargetKind = dis.readShort();
		thirdTargetKind = dis.readByte();
		valueStat = dis.readShort();
	}

	@Override
	public void attach(GameActor actor) {
		super.attach(actor);
		target = findTarget(actor, firstTargetId2);
		secondTarget = findTargetOfKind(actor, firstTargetId,
				firstTargetKind);
		thirdTarget = findTargetOfKind(actor, secondTargetKind,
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

		// Any slot without a resolved target falls back to the caster.
		a = target == null ? caster : caster.getReplaceActor(target);
		b = secondTarget == null ? caster : caster
				.getReplaceActor(secondTarget);
		c = thirdTarget == null ? caster : caster.getReplaceActor(thirdTarget);

		if (a instanceof PassiveUnit) {
			list1 = caster.getGroupMembers();
		}
		if (b instanceof PassiveUnit) {
			list2 = caster.getGroupMembers();
		}
		if (c instanceof PassiveUnit) {
			list3 = caster.getGroupMembers();
		}

		// If any slot resolves to a PassiveUnit, the effect runs once per group member. Member i
		// fills only those slots; the other slots keep their single actor.
		if (list1 != null || list2 != null || list3 != null) {
			GameActor a2;
			GameActor b2;
			GameActor c2;

			// The group list must hold at least getGroupCount() entries, or get(i) throws.
			size = caster.getGroupCount();
			for (int i = 0; i < size; i++) {
				a2 = list1 == null ? a : list1.get(i);
				b2 = list2 == null ? b : list2.get(i);
				c2 = list3 == null ? c : list3.get(i);

				applyEffect(a2, b2, c2);
			}
		} else {
			applyEffect(a, b, c);
		}

		return 0;
	}

	private void applyEffect(GameActor a, GameActor b, GameActor c) {
		a.applyStatBonus(getStatValue(b, firstTargetKind, effectType),
				getStatValue(c, thirdTargetKind, valueStat));
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
