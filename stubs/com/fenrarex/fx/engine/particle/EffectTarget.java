/*
 * Stand-in for EffectTarget of the maker's framework library (outside the engine): what an effect
 * is played on; the effect layer reads its bounds. Written from its implementor.
 */
package com.fenrarex.fx.engine.particle;

public interface EffectTarget {
    short getEffectX();

    short getEffectY();

    short getEffectWidth();

    short getEffectHeight();
}
