package com.fenrarex.canceled.zka.xkmg.unit;

import com.fenrarex.canceled.map.GameWorld;

public abstract class AbstractUnit extends GameActor {

    public AbstractUnit(GameWorld world) {
        super(world);
    }

    @Override
    public byte[][] getStateTable() {
        // A new outer array on each call. Slot 0 shares SAVED_INFO_INDICES, slot 1 is null, and slots 2
        // and 3 are empty.
        return new byte[][]{
                SAVED_INFO_INDICES, null, new byte[0], new byte[0]
        };
    }

    @Override
    public void copyFrom(GameActor actor) {
    }

    @Override
    public Object clone() {
        return null;
    }

    /**
     * Final and always false, so no subclass can be a target.
     */
    @Override
    public final boolean isTarget(GameActor actor, byte type) {
        return false;
    }
}
