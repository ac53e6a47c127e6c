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
public class BuffEffect extends TargetedAction implements DataLoadable {

    private short baseIndex;
    private short index1;
    private short index2;
    private short hitType;
    /**
     * Looked up once, when the object is constructed.
     */
    private CameraController camera = (CameraController)
        Platform.getInstance().getAddin(12);

    @Override
    public void readFrom(DataInputStream in) throws Exception{
        super.targetIndex = in.readShort();
        baseIndex = in.readShort();
        index1 = in.readShort();
        index2 = in.readShort();
        hitType = in.readShort();
    }

    @Override
    protected void apply(GameActor owner, GameActor target) {
        // index1 and index2 are the target's customData slots, not values. Bit 0x0001 of hitType
        // is passed inverted.
        target.attachParticle(camera.getData(baseIndex),
                target.customData[index1],
                target.customData[index2],
                !EventOperations.testBits(hitType, 0x0001),
                EventOperations.testBits(hitType, 0x0002),
                EventOperations.testBits(hitType, 0x0004)
                );
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
