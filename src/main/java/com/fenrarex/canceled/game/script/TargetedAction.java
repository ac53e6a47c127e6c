/*
 * Resolves its target once in attach. On every run it calls prepare, picks the effective target
 * and passes caster and target down the apply chain, which does nothing unless overridden. run
 * always returns 0, so this action never stops the rest of a Script rule.
 */
package com.fenrarex.canceled.game.script;

import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.zka.xkmg.unit.PassiveUnit;

import java.util.List;

/**
 * A skill action on one target. The record opens with the target selector (read into targetId or
 * targetIndex), which attach resolves once. Each run maps it through the acting actor's
 * replacements (no target means the actor itself) and applies the hook to it; a PassiveUnit
 * stands for the acting actor's members, and the hook runs once per member.
 * <p>
 * The hook is overridden as apply, applyTo, applyToTarget or applyEffect; each passes on to the
 * next, so the one a subclass overrides is reached.
 */
public abstract class TargetedAction extends SkillAction {
    protected short targetId = -1;
    protected short targetIndex = -1;

    @Override
    public void attach(GameActor owner) {
        super.attach(owner);
        // targetId is used whenever it is not -1; otherwise targetIndex is used, and when both are
        // -1 findTarget returns null.
        target = findTarget(owner, targetId != -1 ? targetId : targetIndex);
    }

    @Override
    public int run(GameActor actor) {
        prepare(actor);
        // A resolved target is not used directly: the acting actor's getReplaceActor decides which
        // actor stands in for it on this run.
        GameActor t = target == null ? actor : actor.getReplaceActor(target);
        if (t instanceof PassiveUnit) {
            List<GameActor> members = actor.getMembers();
            int count = actor.getMemberCount();
            // Iterates getMemberCount entries of getMembers, so the count must not exceed the
            // list's size.
            for (int i = 0; i < count; i++) {
                apply(actor, members.get(i));
            }
        } else {
            apply(actor, t);
        }
        return 0;
    }

    protected void apply(GameActor caster, GameActor target) {
        applyTo(caster, target);
    }

    protected void applyTo(GameActor caster, GameActor target) {
        applyToTarget(caster, target);
    }

    protected void applyToTarget(GameActor caster, GameActor target) {
        applyEffect(caster, target);
    }

    protected void applyEffect(GameActor caster, GameActor target) {
    }
}
