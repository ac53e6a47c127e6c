/*
 * One factory serves both kinds of object: createCondition for conditions and createSkillAction
 * for actions, each chosen by an int type id.
 */
package com.fenrarex.canceled.addin.skill;

import com.fenrarex.canceled.game.script.SkillAction;

/**
 * Builds actor-controller conditions and actions from their type ids (used by Script).
 */
public interface SkillFactory {

    AbstractCondition createCondition(int type);

    SkillAction createSkillAction(int type);

    void release();
}
