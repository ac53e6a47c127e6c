/*
 * Loads a variable index, an operation byte and two int operands. execute fetches the matching
 * GameDataEntry from SetVariable's table, computes a new value from the current one with
 * EventOperations.computeValue, and stores it back.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import com.fenrarex.canceled.event2.EventOperations;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.game.data.GameDataEntry;
import java.io.DataInputStream;

/**
 * Script action that updates an int game variable from its current value and two loaded operands.
 */
public class ModifySystemVariate extends Action {
    private short varIndex;
    private byte operation;
    private int operandA, operandB;

    @Override
    public void load(DataInputStream dis) throws Exception {
        // Eleven bytes: a short index, a byte operation and two ints.
        this.varIndex = dis.readShort();
        this.operation = dis.readByte();
        this.operandA = dis.readInt();
        this.operandB = dis.readInt();
    }

    @Override
    public byte execute(ExecutionContext context) {
        // Any failure here is printed and swallowed, including a bad index, a failed cast or an
        // error in computeValue. The action still returns 0.
        try {
            // varIndex is signed, so a stored value above 32767 reads as negative and ends in the
            // catch.
            GameDataEntry entry = (GameDataEntry) SetVariable.getGameDataEntries()[varIndex];
            int value = EventOperations.computeValue(operation, entry.getValue(), operandA, operandB);
            // The entry is written only after computeValue returns, so a failure leaves the old
            // value in place.
            entry.setValue(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
