/*
 * Reads five shorts from a data stream and, when applied, attaches a particle to the resolved
 * target. The particle data is fetched from the camera addin by baseIndex. The position comes from
 * two of the target's customData slots, and the low three bits of particleFlags become the three
 * boolean arguments.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.canceled.event2.EventOperations;
import com.fenrarex.canceled.addin.camera.CameraController;
import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.engine.data.DataLoadable;

import java.io.DataInputStream;

/**
 * Attaches a particle effect to the resolved target, made by the camera addin's library.
 */
public class AttachParticleEffect extends TargetedAction implements DataLoadable {

    private short baseIndex;
    private short xIndex;
    private short yIndex;
    /**
     * For example, flags 6 pass true, true, true and flags 1 pass false, false, false, because bit
     * 0x0001 is inverted and the other two bits are not.
     */
    private short particleFlags;
    /**
     * Looked up once, when the object is constructed.
     */
    private CameraController camera = (CameraController)
        Platform.getInstance().getAddin(12);

    @Override
    public void readFrom(DataInputStream in) throws Exception{
        // Stream order is the target index, then baseIndex, xIndex, yIndex and particleFlags, ten
        // bytes in all.
        super.targetIndex = in.readShort();
        baseIndex = in.readShort();
        xIndex = in.readShort();
        yIndex = in.readShort();
        particleFlags = in.readShort();
    }

    /**
     * The owner argument is not used, and the positions are read from the target at the moment of
     * the call.
     */
    @Override
    protected void apply(GameActor owner, GameActor target) {
        // xIndex and yIndex are the target's customData slots, not values. Bit 0x0001 of
        // particleFlags is passed inverted.
        target.attachParticle(camera.getData(baseIndex),
                target.customData[xIndex],
                target.customData[yIndex],
                !EventOperations.testBits(particleFlags, 0x0001),
                EventOperations.testBits(particleFlags, 0x0002),
                EventOperations.testBits(particleFlags, 0x0004)
                );
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
