/*
 * Script action that reads one short index and, when executed, resets that slot of the shared
 * SetVariable table, returning 0.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import java.io.DataInputStream;

public class ResetVariable extends Action {
    private short index;

    @Override
    public void load(DataInputStream dis) throws Exception {
        this.index = dis.readShort();
    }

    @Override
    public byte execute(ExecutionContext context) {
        SetVariable.reset(index);
        return 0;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
