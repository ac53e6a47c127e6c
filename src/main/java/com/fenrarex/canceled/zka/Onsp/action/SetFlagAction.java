/*
 * Script action that sets or clears one bit on an actor found on the current stage. The bit number
 * decides whether the actor's flag word or its status word is changed.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

public class SetFlagAction extends Action {
    private short targetId;
    private byte bit;
    private boolean isSet;

    @Override
    public void load(DataInputStream dis) throws Exception {
        targetId = dis.readShort();
        bit = dis.readByte();
        isSet = dis.readBoolean();
    }

    @Override
    public byte execute(ExecutionContext context) {
        GameActor target = findActor(((GameActor) context).getStage(), targetId);
        // If no actor is found, nothing changes and the action still returns 0.
        if (null != target) {
            if (isSet) {
                // Bits 0 to 31 address the flag word directly, and 32 and above are shifted into
                // the status word, so bit 5 gives flag mask 32 and bit 35 gives status mask 8.
                if (bit < 32) {
                    target.setFlag(1 << bit);
                } else {
                    target.setStatus(1 << (bit - 32));
                }
            } else {
                if (bit < 32) {
                    target.clearFlag(1 << bit);
                } else {
                    target.clearStatus(1 << (bit - 32));
                }
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
