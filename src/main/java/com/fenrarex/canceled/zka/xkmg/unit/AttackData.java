/*
 * Read-only interface through which hit code queries an attack; it holds no state or defaults, so
 * each implementation supplies all eleven values.
 */
package com.fenrarex.canceled.zka.xkmg.unit;

import com.fenrarex.core.geom.shape.Rect;

/**
 * What an attack tells its targets (the current animation frame, or a skill effect): hit mode
 * (0 no hit, 1 damage), the area at a position and direction, the stun time, the states the
 * target takes when it dodges, is hurt, guards or dies, the hurt tint (-1 none) and its time,
 * the hit type and the status bits it sets.
 */
public interface AttackData {
    byte getHitMode();

    /**
     * Takes the attacker's position and direction so an implementation can place and face the area
     * from them.
     */
    Rect getAttackArea(short x, short y, short dir);

    short getStunTime();

    short getDodgeState();

    short getHurtState();

    short getGuardState();

    short getDeathState();

    int getHurtTint();

    byte getHurtTintTime();

    short getHitType();

    int getStatusFlags();
}
