/*
 * Subclasses set id from their record and implement matches. evaluate does the lookup and the
 * fallback, so matches is never given null.
 */
package com.fenrarex.canceled.game.script;

import com.fenrarex.canceled.addin.skill.AbstractCondition;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

/**
 * An actor-controller condition on one actor: id names it and matches tests it. Ids are actor ids
 * (baseInfo[10]) on the evaluating actor's stage, as SkillAction's target selectors; -1, or an id
 * that no actor there has, stands for the evaluating actor.
 */
public abstract class ConditionBase extends AbstractCondition {

    protected short id;

    @Override
    public boolean evaluate(GameActor context) {
        GameActor actor = resolveContext(context, id);
        return matches(actor == null ? context : actor);
    }

    protected abstract boolean matches(GameActor context);

    /** The actor a slot names on context's stage, or null for the evaluating actor. */
    protected GameActor resolveContext(GameActor context, short slot) {
        LevelMap map = context.getStage();
        // A negative slot or an actor with no stage skips the lookup. For example, slot -1 or a
        // null stage gives null, which evaluate replaces with the evaluating actor.
        return slot < 0 || map == null ? null : map.findById(slot);
    }
}
