/*
 * Script action that reads an NPC id, a mode byte and an all-actors flag, then on execute asks the
 * EffectManager add-in to stop effects, either for one NPC looked up on the context's stage or
 * with null in place of an actor.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.projectile.EffectManager;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

/**
 * 對話表情控制
 */
public class StopEffectsAction extends Action {
    private short npcId;
    /**
     * Passed unchanged to stopEffects; this class gives it no meaning of its own.
     */
    private byte mode;
    private boolean allActors;
    /**
     * Fetched once at construction from module 9.
     */
    private EffectManager effectManager = (EffectManager) Platform.getInstance().getAddin(9);
    
    @Override
    public void load(DataInputStream dis) throws Exception {
        // Four bytes in all: short, byte, boolean, in this order.
        npcId = dis.readShort();
        mode = dis.readByte();
        allActors = dis.readBoolean();
    }
    
    @Override
    public byte execute(ExecutionContext gc) {
        // When allActors is set, npcId is ignored and null goes in as the actor. Otherwise the
        // NPC is looked up on gc's stage, so gc must then be a GameActor.
        if (this.allActors) {
            effectManager.stopEffects(null, mode);
        } else {
            // findActor comes from the Action base class and takes the stage and the raw npcId;
            // its result goes straight to stopEffects.
            GameActor actor = findActor(((GameActor) gc).getStage(), npcId);
            effectManager.stopEffects(actor, mode);
        }
        return 0;
    }
    
    @Override
    public String toString() {
        return super.toString();
    }
}
