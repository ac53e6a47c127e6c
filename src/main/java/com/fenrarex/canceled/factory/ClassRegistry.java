/*
 * Turns a numeric id into a fresh condition or skill action object. The id is an index into one of
 * two class tables, and that class is instantiated reflectively through its no-argument
 * constructor. Condition ids and action ids are separate number spaces, and each is defined only
 * by array position, so the order of entries is the contract with whatever data supplies the ids.
 * Each call returns a new object and nothing is cached. After release both tables are gone and
 * later create calls fail.
 */
package com.fenrarex.canceled.factory;

import com.fenrarex.canceled.addin.skill.AbstractCondition;
import com.fenrarex.canceled.game.script.SkillAction;
import com.fenrarex.canceled.addin.skill.SkillFactory;
import com.fenrarex.canceled.skill.effect.StatModifyAction;
import com.fenrarex.canceled.skill.effect.MouseControlAction;
import com.fenrarex.canceled.skill.effect.EffectPlayAction;
import com.fenrarex.canceled.skill.effect.MusicPlayAction;
import com.fenrarex.canceled.skill.effect.StatSetAction;
import com.fenrarex.canceled.skill.effect.RemoveBuffAction;
import com.fenrarex.canceled.skill.effect.RemoveSkillsAction;
import com.fenrarex.canceled.skill.effect.ConditionalActionGroup;
import com.fenrarex.canceled.skill.effect.SetAnimationAction;
import com.fenrarex.canceled.skill.effect.ReplaceAction;
import com.fenrarex.canceled.skill.effect.ClearAction;
import com.fenrarex.canceled.skill.effect.SetValueAction;
import com.fenrarex.canceled.skill.effect.FrameDelayAction;
import com.fenrarex.canceled.skill.effect.SetScaleAction;
import com.fenrarex.canceled.skill.effect.SetFocusAction;
import com.fenrarex.canceled.skill.effect.SetFlagEffect;
import com.fenrarex.canceled.skill.effect.SetFpsAction;
import com.fenrarex.canceled.skill.effect.SetValueEffect;
import com.fenrarex.canceled.skill.effect.FrameDataEffect;
import com.fenrarex.canceled.skill.effect.ClearFlagEffect;
import com.fenrarex.canceled.skill.effect.MoveEffect;
import com.fenrarex.canceled.addin.skill.action.RangeEffect;
import com.fenrarex.canceled.addin.skill.action.ChangeLevelAction;
import com.fenrarex.canceled.addin.skill.action.SpawnAction;
import com.fenrarex.canceled.addin.skill.action.PlayerMoveAction;
import com.fenrarex.canceled.addin.skill.action.ToggleEffect;
import com.fenrarex.canceled.skill.effect.SetBaseInfoEffect;
import com.fenrarex.canceled.skill.effect.FlagEffect;
import com.fenrarex.canceled.skill.effect.ApplyOperatorEffect;
import com.fenrarex.canceled.skill.effect.SkillEffect;
import com.fenrarex.canceled.skill.effect.ChildLevelUpAction;
import com.fenrarex.canceled.skill.effect.CalculateEffect;
import com.fenrarex.canceled.skill.effect.ForEachEffect;
import com.fenrarex.canceled.skill.effect.TriggerEffect;
import com.fenrarex.canceled.skill.effect.SkillCastAction;
import com.fenrarex.canceled.skill.effect.StopEffectsAction;
import com.fenrarex.canceled.skill.effect.SummonAction;
import com.fenrarex.canceled.addin.skill.action.InventoryAction;
import com.fenrarex.canceled.skill.effect.ScriptAction;
import com.fenrarex.canceled.skill.effect.PositionedEffectAction;
import com.fenrarex.canceled.skill.effect.GoodsEffect;
import com.fenrarex.canceled.skill.effect.SetTintAction;
import com.fenrarex.canceled.skill.effect.TripleTargetAction;
import com.fenrarex.canceled.skill.effect.ScatterEffect;
import com.fenrarex.canceled.skill.effect.RemoveReplaceActorAction;
import com.fenrarex.canceled.skill.effect.ComputeEffect;
import com.fenrarex.canceled.skill.effect.AttachParticleEffect;
import com.fenrarex.canceled.addin.skill.action.StatusEffect;
import com.fenrarex.canceled.skill.effect.TileSearchEffect;
import com.fenrarex.canceled.addin.skill.action.LoopEffect;
import com.fenrarex.canceled.skill.effect.StateEffect;
import com.fenrarex.canceled.skill.effect.SortedSelectionEffect;
import com.fenrarex.canceled.skill.effect.BitFlagEffect;
import com.fenrarex.canceled.skill.effect.AddBuffEffect;
import com.fenrarex.canceled.addin.skill.action.VariableEffect;
import com.fenrarex.canceled.addin.skill.condition.ItemCondition;
import com.fenrarex.canceled.addin.skill.condition.GroupCondition;
import com.fenrarex.canceled.addin.skill.condition.SlotCondition;
import com.fenrarex.canceled.addin.skill.condition.StatCondition;
import com.fenrarex.canceled.addin.skill.condition.RangeCondition;
import com.fenrarex.canceled.addin.skill.condition.AttributeCondition;
import com.fenrarex.canceled.addin.skill.condition.PropertyCondition;
import com.fenrarex.canceled.addin.skill.condition.UnitCondition;
import com.fenrarex.canceled.addin.skill.condition.SkillCondition;
import com.fenrarex.canceled.addin.skill.condition.BuffCondition;
import com.fenrarex.canceled.addin.skill.condition.TriggerCondition;
import com.fenrarex.canceled.condition.FlagCondition;
import com.fenrarex.canceled.condition.ValueCondition;
import com.fenrarex.canceled.condition.IndexedCondition;
import com.fenrarex.canceled.condition.NeverCondition;
import com.fenrarex.canceled.condition.TileSetCondition;
import com.fenrarex.canceled.condition.TableValueCondition;
import com.fenrarex.canceled.condition.RegionCondition;
import com.fenrarex.canceled.condition.LegacyCondition;
import com.fenrarex.canceled.condition.ComparisonCondition;
import com.fenrarex.canceled.condition.CurrentActorCondition;
import com.fenrarex.canceled.condition.IndexValueCondition;
import com.fenrarex.canceled.condition.ActorKindCondition;
import com.fenrarex.canceled.condition.ContextCondition;
import com.fenrarex.canceled.condition.VariableCondition;
import com.fenrarex.canceled.condition.LoadTypeRangeCondition;
import com.fenrarex.canceled.addin.skill.condition.ActorFlagCondition;
import com.fenrarex.canceled.condition.PairCondition;
import com.fenrarex.canceled.addin.skill.condition.SlotRangeCondition;

/**
 * Skill factory: creates conditions and actions by index.
 */
public class ClassRegistry implements SkillFactory {
    /**
     * Condition table: each class's position is its id, from 0 for SkillCondition to 29 for
     * NeverCondition, 30 entries in all. Inserting, removing or reordering an entry shifts every
     * later id, so stored ids would build a different condition; new entries belong at the end.
     * Each class must be an AbstractCondition with an accessible no-argument constructor,
     * otherwise createCondition returns null for its id.
     */
    private Class[] conditionClasses = {SkillCondition.class, ValueCondition.class, PropertyCondition.class, IndexedCondition.class,
            AttributeCondition.class, SlotCondition.class, ActorFlagCondition.class, ContextCondition.class, FlagCondition.class,
            PairCondition.class, SlotRangeCondition.class, ComparisonCondition.class, BuffCondition.class, StatCondition.class,
            RegionCondition.class, ItemCondition.class, GroupCondition.class, TileSetCondition.class, RangeCondition.class, ActorKindCondition.class,
            IndexValueCondition.class, UnitCondition.class, VariableCondition.class, LoadTypeRangeCondition.class, com.fenrarex.canceled.condition.CountCondition.class,
            CurrentActorCondition.class,
            LegacyCondition.class,
            TriggerCondition.class,
            TableValueCondition.class,
            NeverCondition.class,
    };
    /**
     * Action table with 55 entries, ids 0 to 54; the inline markers show positions, e.g. 9 is
     * CalculateEffect, 18 is StopEffectsAction and 34 is SetTintAction, and the last entry,
     * VariableEffect, is 54. Blank lines are only visual grouping and do not affect numbering. The
     * same append-only rule as for conditions applies, and every class must be a SkillAction that
     * can be built with no arguments.
     */
    private Class[] actionClasses = {
            /*0*/ToggleEffect.class,
            ClearFlagEffect.class,
            SetBaseInfoEffect.class,
            FlagEffect.class,
            ApplyOperatorEffect.class,
            StatSetAction.class,
            SkillEffect.class,
            SetFlagEffect.class,
            ChildLevelUpAction.class,
            /*9*/CalculateEffect.class,
            ForEachEffect.class,

            ClearAction.class,
            ConditionalActionGroup.class,
            PlayerMoveAction.class,
            MoveEffect.class,
            FrameDataEffect.class,
            TriggerEffect.class,

            SkillCastAction.class,
            /*18*/StopEffectsAction.class,

            MouseControlAction.class,
            SpawnAction.class,

            SetValueAction.class,
            SetFpsAction.class,
            SetValueEffect.class,

            EffectPlayAction.class,

            SummonAction.class,
            InventoryAction.class,
            SetAnimationAction.class,
            RangeEffect.class,

            ScriptAction.class,
            PositionedEffectAction.class,
            ChangeLevelAction.class,
            GoodsEffect.class,
            MusicPlayAction.class,
            /*34*/SetTintAction.class,
            TripleTargetAction.class,
            ScatterEffect.class,
            RemoveReplaceActorAction.class,
            ComputeEffect.class,
            ReplaceAction.class,
            AttachParticleEffect.class,
            StatusEffect.class,
            TileSearchEffect.class,
            LoopEffect.class,
            StateEffect.class,
            SortedSelectionEffect.class,

            SetFocusAction.class,
            FrameDelayAction.class,
            BitFlagEffect.class,
            StatModifyAction.class,
            AddBuffEffect.class,
            RemoveBuffAction.class,
            RemoveSkillsAction.class,
            SetScaleAction.class,
            VariableEffect.class
    };

    @Override
    public AbstractCondition createCondition(int id) {
        // The lookup sits outside the try, so an id below 0 or above 29 throws
        // ArrayIndexOutOfBoundsException to the caller instead of returning null, and after
        // release the null table throws NullPointerException.
        Class clz = conditionClasses[id];
        try {
            // Any Exception from creating or casting the instance is printed and turned into a
            // null result, so callers must check for null. Examples are a missing no-argument
            // constructor, a constructor that throws, or a class that is not an AbstractCondition.
            return (AbstractCondition) clz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public SkillAction createSkillAction(int id) {
        // Same scheme as createCondition, applied to the action table: an id outside 0 to 54, or a
        // call after release, throws, while an instantiation or cast failure prints a stack trace
        // and returns null.
        Class clz = actionClasses[id];
        try {
            return (SkillAction) clz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void release() {
        // Dropping both tables makes every later createCondition or createSkillAction call throw
        // NullPointerException, so release must come after the last object has been created.
        conditionClasses = null;
        actionClasses = null;
    }
}
