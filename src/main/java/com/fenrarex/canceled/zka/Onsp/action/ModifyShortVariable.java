package com.fenrarex.canceled.zka.Onsp.action;

import com.fenrarex.canceled.event2.EventOperations;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.game.data.ResourceEntry;
import java.io.DataInputStream;

/**
 * Script action that updates a short resource variable using one byte operand.
 */
public class ModifyShortVariable extends Action {
    private short varIndex;
    private byte operation, operand;

    @Override
    public void load(DataInputStream os) throws Exception {
        this.varIndex = os.readShort();
        this.operation = os.readByte();
        this.operand = os.readByte();
    }

    @Override
    public byte execute(ExecutionContext io) {
        ResourceEntry e = (ResourceEntry) SetVariable.getResourceEntries()[varIndex];
        // The computed int is narrowed to short. For example, 40000 becomes -25536. A bad index or
        // cast is not caught here.
        e.setValue((short) EventOperations.computeSimpleValue(operation, e.getValue(), operand));
        return 0;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
