/*
 * Script action that updates one entry of the shared variable table held by SetVariable. It
 * combines the entry's current value with a byte operand through an operation code evaluated by
 * EventOperations.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import com.fenrarex.canceled.event2.EventOperations;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.game.data.ResourceEntry;
import java.io.DataInputStream;

public class ModifyShortVariable extends Action {
    private short varIndex;
    private byte operation, operand;

    @Override
    public void load(DataInputStream dis) throws Exception {
        this.varIndex = dis.readShort();
        this.operation = dis.readByte();
        this.operand = dis.readByte();
    }

    @Override
    public byte execute(ExecutionContext context) {
        ResourceEntry entry = (ResourceEntry) SetVariable.getResourceEntries()[varIndex];
        // The result is narrowed to short, so values outside -32768..32767 wrap; an index outside
        // the array throws ArrayIndexOutOfBoundsException.
        entry.setValue((short) EventOperations.computeSimpleValue(operation, entry.getValue(), operand));
        return 0;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
