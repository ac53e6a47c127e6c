/*
 * A unit with a null state table and no-op copy, clone and destroy. ConditionalEffect reads the
 * source's children instead when it meets one.
 */
package com.fenrarex.canceled.zka.xkmg.unit;

import com.fenrarex.canceled.map.GameWorld;

public class PassiveUnit extends AbstractUnit {
    public PassiveUnit(GameWorld world) {
        super(world);
    }

    @Override
    public byte[][] getStateTable() {
        return null;
    }

    @Override
    public void copyFrom(GameActor actor) {
    }

    @Override
    public Object clone() {
        return null;
    }

    @Override
    public void destroy() {

    }
}
