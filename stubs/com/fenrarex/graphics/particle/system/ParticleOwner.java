/*
 * Stand-in for ParticleOwner of the maker's framework library (outside the engine): what a
 * particle effect is attached to; the effect follows its position and facing and ends with it.
 * Written from its implementor.
 */
package com.fenrarex.graphics.particle.system;

public interface ParticleOwner {
    short getX();

    short getY();

    short getHeightOffset();

    boolean isMirrored();

    boolean isRemoved();
}
