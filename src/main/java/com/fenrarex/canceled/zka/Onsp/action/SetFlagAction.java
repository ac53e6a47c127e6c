package com.fenrarex.canceled.zka.Onsp.action;

import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import java.io.DataInputStream;

/**
 * Script action that sets or clears one flag bit on the actor found by targetId.
 */
public class SetFlagAction extends Action {
    private short targetId;
    private byte bit;
    private boolean isSet;

    @Override
    public void load(DataInputStream os) throws Exception {
        targetId = os.readShort();
        bit = os.readByte();
        isSet = os.readBoolean();
    }

    @Override
    public byte execute(ExecutionContext io) {
        GameActor a = findActor(((GameActor) io).getStage(), targetId);
        // If no actor matches targetId, nothing changes and the action still returns 0.
        if (null != a) {
            if (isSet) {
                // Bits 0–31 go to the low flag word. Bits 32 and up go to the high word, shifted
                // down by 32, so bit 35 becomes high mask 8.
                if (bit < 32) {
                    a.setFlag(1 << bit);
                } else {
                    a.setStatus(1 << (bit - 32));
                }
            } else {
                if (bit < 32) {
                    a.clearFlag(1 << bit);
                } else {
                    a.clearStatus(1 << (bit - 32));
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
