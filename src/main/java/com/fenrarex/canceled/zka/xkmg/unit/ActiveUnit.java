/*
 * A unit whose destroy only calls tryReplace; all else comes from AbstractUnit.
 */
package com.fenrarex.canceled.zka.xkmg.unit;

import com.fenrarex.canceled.map.GameWorld;

public class ActiveUnit extends AbstractUnit {
    public ActiveUnit(GameWorld world) {
        super(world);
    }

    @Override
    public void destroy() {
        tryReplace();
    }
}
