/*
 * Reads a target id and a type byte. When applied, it hands the resolved receiver and that type to
 * the effect manager captured when the action was built.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.canceled.projectile.EffectManager;
import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.engine.data.DataLoadable;

import java.io.DataInputStream;

/**
 * Stops the projectile effects the target owns; the type is the stop mode of
 * EffectManager.stopEffects (0 still waiting, 1 started, 2 both).
 */
public class StopEffectsAction extends TargetedAction implements DataLoadable {

    /**
     * Set only in the constructor and never reassigned afterwards.
     */
    private EffectManager effects;
    private byte effectType;

    public StopEffectsAction() {
        super();
        // The effect manager is looked up once at construction, as module 9 of the platform, and
        // kept by each instance.
        effects = (EffectManager) Platform.getInstance().getAddin(9);
    }

    @Override
    public void load(DataInputStream stream) throws Exception {
        // Three bytes: the target short, then the type byte.
        targetId = stream.readShort();
        effectType = stream.readByte();
    }

    @Override
    protected void apply(GameActor owner, GameActor receiver) {
        // The owner plays no part; only the receiver and effectType matter.
        effects.stopEffects(receiver, effectType);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
