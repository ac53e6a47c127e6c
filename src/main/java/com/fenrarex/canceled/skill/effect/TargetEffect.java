package com.fenrarex.canceled.skill.effect;

import com.fenrarex.canceled.projectile.EffectManager;
import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.engine.data.DataLoadable;

import java.io.DataInputStream;

/**
 * 在目标对象上播放指定类型的特效
 */
public class TargetEffect extends TargetedAction implements DataLoadable {

    private EffectManager effects;
    private byte effectType;

    public TargetEffect() {
        super();
        // The effect manager is looked up once at construction, as module 9 of the platform, and
        // kept by each instance.
        effects = (EffectManager) Platform.resetForLoad().getModule(9);
    }

    @Override
    public void load(DataInputStream stream) throws Exception {
        targetId = stream.readShort();
        effectType = stream.readByte();
    }

    @Override
    protected void apply(GameActor owner, GameActor receiver) {
        // The owner plays no part; only the receiver and effectType matter.
        effects.play(receiver, effectType);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
