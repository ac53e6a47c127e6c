/*
 * Stand-in for Effect of the maker's framework library (outside the engine): a particle effect
 * played on an EffectTarget (a UI control) by an effect layer; the same effects as the actors'
 * particle effects. Written from its callers.
 */
package com.fenrarex.fx.engine.particle;

import com.fenrarex.graphics.particle.system.ParticleEffect;

public class Effect extends ParticleEffect {
    /** Told when the effect has finished on its target. */
    public interface Listener {
        void onFinished(EffectTarget target, Effect effect);
    }

    public Effect(int id, int count, int life, int speed, int color, int size, boolean loop) {
        super(id, count, life, speed, color, size, loop);
    }
}
