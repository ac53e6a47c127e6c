/*
 * Builds script conditions and actions from numeric type ids by reflection: each id indexes a
 * class table, and the class found there is instantiated through its no-argument constructor.
 * Condition ids run 0-14 and action ids 0-50, with an entry's position in its array being its id.
 * Inserting, removing or reordering an entry therefore changes which class every later id
 * produces. dispose drops both tables, after which neither create method works.
 */
package com.fenrarex.canceled.factory;

import com.fenrarex.canceled.engine.script.ScriptAction;
import com.fenrarex.canceled.engine.script.ScriptCondition;
import com.fenrarex.canceled.engine.script.ScriptFactory;
import com.fenrarex.canceled.zka.Onsp.action.ActionGroup;
import com.fenrarex.canceled.zka.Onsp.action.ActionSequence;
import com.fenrarex.canceled.zka.Onsp.action.ArrayEditAction;
import com.fenrarex.canceled.zka.Onsp.action.AttributeSetAction;
import com.fenrarex.canceled.zka.Onsp.action.BaseInfoAction;
import com.fenrarex.canceled.zka.Onsp.action.CameraSettings;
import com.fenrarex.canceled.zka.Onsp.action.ColorSettings;
import com.fenrarex.canceled.zka.Onsp.action.ControlAction;
import com.fenrarex.canceled.zka.Onsp.action.DialogAction;
import com.fenrarex.canceled.zka.Onsp.action.EffectAction;
import com.fenrarex.canceled.zka.Onsp.action.EquipmentGrantAction;
import com.fenrarex.canceled.zka.Onsp.action.PlaceObjectAction;
import com.fenrarex.canceled.zka.Onsp.action.GoodsGrantAction;
import com.fenrarex.canceled.zka.Onsp.action.GuideAction;
import com.fenrarex.canceled.zka.Onsp.action.SetViewportAction;
import com.fenrarex.canceled.zka.Onsp.action.SaveRecordData;
import com.fenrarex.canceled.zka.Onsp.action.MapScrollAction;
import com.fenrarex.canceled.zka.Onsp.action.StopEffectsAction;
import com.fenrarex.canceled.zka.Onsp.action.ModifyShortVariable;
import com.fenrarex.canceled.zka.Onsp.action.ModifyVariable;
import com.fenrarex.canceled.zka.Onsp.action.ModifySystemVariate;
import com.fenrarex.canceled.zka.Onsp.action.MotionAction;
import com.fenrarex.canceled.zka.Onsp.action.AdjustBoundsAction;
import com.fenrarex.canceled.zka.Onsp.action.NoOpAction;
import com.fenrarex.canceled.zka.Onsp.action.PlaySceneEffect;
import com.fenrarex.canceled.zka.Onsp.action.PropertySetAction;
import com.fenrarex.canceled.zka.Onsp.action.ReplaceSpriteFrame;
import com.fenrarex.canceled.zka.Onsp.action.ResetVariable;
import com.fenrarex.canceled.zka.Onsp.action.ScaleSettings;
import com.fenrarex.canceled.zka.Onsp.action.ScriptCallAction;
import com.fenrarex.canceled.zka.Onsp.action.ScriptEffect;
import com.fenrarex.canceled.zka.Onsp.action.SetActorPose;
import com.fenrarex.canceled.zka.Onsp.action.ActivateObjectAction;
import com.fenrarex.canceled.zka.Onsp.action.SetActorName;
import com.fenrarex.canceled.zka.Onsp.action.SetActorPosition;
import com.fenrarex.canceled.zka.Onsp.action.SetFocusAction;
import com.fenrarex.canceled.zka.Onsp.action.SetAnimationId;
import com.fenrarex.canceled.zka.Onsp.action.SetDisplayMode;
import com.fenrarex.canceled.zka.Onsp.action.SetFlagAction;
import com.fenrarex.canceled.zka.Onsp.action.SetFrameRate;
import com.fenrarex.canceled.zka.Onsp.action.SetSwitchAction;
import com.fenrarex.canceled.zka.Onsp.action.SetVariable;
import com.fenrarex.canceled.zka.Onsp.action.SoundPlay;
import com.fenrarex.canceled.zka.Onsp.action.PanCameraAction;
import com.fenrarex.canceled.zka.Onsp.action.PanCameraToActorAction;
import com.fenrarex.canceled.zka.Onsp.action.ShopDialogAction;
import com.fenrarex.canceled.zka.Onsp.action.StatModifyAction;
import com.fenrarex.canceled.zka.Onsp.action.StatisticsAction;
import com.fenrarex.canceled.zka.Onsp.action.SwitchSceneAction;
import com.fenrarex.canceled.zka.Onsp.action.TextAction;
import com.fenrarex.canceled.zka.Onsp.action.SetDelayAction;
import com.fenrarex.canceled.game.script.condition.BitCheckCondition;
import com.fenrarex.canceled.game.script.condition.ByteIndexCondition;
import com.fenrarex.canceled.game.script.condition.CalculatedCompareCondition;
import com.fenrarex.canceled.game.script.condition.ValueCompareCondition;
import com.fenrarex.canceled.game.script.condition.FieldArrayCondition;
import com.fenrarex.canceled.game.script.condition.FlagBitCondition;
import com.fenrarex.canceled.game.script.condition.GameDataValueCondition;
import com.fenrarex.canceled.game.script.condition.GoodsCountCondition;
import com.fenrarex.canceled.game.script.condition.IndexedCompareCondition;
import com.fenrarex.canceled.game.script.condition.MouseTypeCondition;
import com.fenrarex.canceled.game.script.condition.PairCondition;
import com.fenrarex.canceled.game.script.condition.ActorStateCondition;
import com.fenrarex.canceled.game.script.condition.ResourceValueCondition;
import com.fenrarex.canceled.game.script.condition.ShortArrayCondition;
import com.fenrarex.canceled.game.script.condition.TableValueCondition;

/**
 * Holds no state beyond the two class tables; each instance gets its own arrays from the field
 * initializers, so disposing one instance leaves others usable.
 */
public class ComponentFactory implements ScriptFactory {

	// indexed by condition type id
	private Class[] conditionClasses = {
		ResourceValueCondition.class,  GameDataValueCondition.class,
		GoodsCountCondition.class, ByteIndexCondition.class,
		FlagBitCondition.class, IndexedCompareCondition.class,
		ShortArrayCondition.class, ActorStateCondition.class,
		PairCondition.class, TableValueCondition.class,
		BitCheckCondition.class, ValueCompareCondition.class,
		CalculatedCompareCondition.class, MouseTypeCondition.class,
		FieldArrayCondition.class
	};
	// indexed by action type id
	private Class[] actionClasses = {
		ActionGroup.class,
		PlaceObjectAction.class,
		ActivateObjectAction.class,
		ActionSequence.class,

		AttributeSetAction.class,
		PropertySetAction.class,
		ModifyVariable.class,
		SetActorPose.class,

		ModifyShortVariable.class,
		ModifySystemVariate.class,

		GuideAction.class,

		StatisticsAction.class,

		SwitchSceneAction.class,
		PanCameraAction.class,

		PanCameraToActorAction.class,
		SetFocusAction.class,
		EffectAction.class,
		MapScrollAction.class,
		TextAction.class,
		SetSwitchAction.class,
		GoodsGrantAction.class,
		EquipmentGrantAction.class,
		NoOpAction.class,
		ShopDialogAction.class,
		SoundPlay.class,
		ResetVariable.class,
		SaveRecordData.class,
		SetAnimationId.class,
		DialogAction.class,

		SetVariable.class,

		SetFlagAction.class,
		SetFrameRate.class,
		SetDisplayMode.class,
		PlaySceneEffect.class,
		SetViewportAction.class,
		StatModifyAction.class,
		ScriptEffect.class,
		ScriptCallAction.class,
		MotionAction.class,
		BaseInfoAction.class,

		AdjustBoundsAction.class,
		CameraSettings.class,

		SetDelayAction.class,
		SetActorName.class, ReplaceSpriteFrame.class,
		ColorSettings.class,
		ScaleSettings.class,
		ControlAction.class,
		ArrayEditAction.class, SetActorPosition.class, StopEffectsAction.class
	};

	/**
	 * The tables are already filled by their field initializers before this body runs.
	 */
	public ComponentFactory() { }

	/**
	 * Returns a fresh condition for the given id; for example, type 14 yields a new
	 * FieldArrayCondition and type 0 a new ResourceValueCondition.
	 */
	@Override
	public ScriptCondition createCondition(int type) {
		// No bounds check: a type below 0 or above 14 throws ArrayIndexOutOfBoundsException, and
		// after dispose this line throws NullPointerException.
		Class clazz = conditionClasses[type];
		try {
			// Class.newInstance needs an accessible no-argument constructor and rethrows anything
			// that constructor throws; the cast assumes the listed class implements
			// ScriptCondition, otherwise ClassCastException is thrown.
			return (ScriptCondition) clazz.newInstance();
		}
		catch (InstantiationException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Reached only after one of the two caught exceptions, so callers must be ready for a null
		// condition.
		return null;
	}

	/**
	 * Works like createCondition over the action table; for example, type 3 yields a new
	 * ActionSequence and type 50 a new StopEffectsAction.
	 */
	@Override
	public ScriptAction createAction(int type) {
		// Valid types are 0-50; any other index throws ArrayIndexOutOfBoundsException, and a
		// disposed factory throws NullPointerException here.
		Class clazz = actionClasses[type];
		try {
			// Each call constructs a new object, so repeated calls with the same type return
			// distinct actions.
			return (ScriptAction) clazz.newInstance();
		}
		catch (InstantiationException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Null signals an instantiation or access failure whose stack trace has already been
		// printed.
		return null;
	}

	/**
	 * Releases both tables, so any later create call on this instance fails with
	 * NullPointerException.
	 */
	@Override
	public  void dispose() {
		conditionClasses = null;
		actionClasses = null;
	}
}
