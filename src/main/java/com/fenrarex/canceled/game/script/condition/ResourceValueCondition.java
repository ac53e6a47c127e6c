/*
 * Compares the value of one resource entry from gameData, picked by resourceIndex, against a byte
 * constant using an operator code. The entry is read again on every test.
 */
package com.fenrarex.canceled.game.script.condition;

import com.fenrarex.engine.util.Collision;
import com.fenrarex.canceled.game.data.ResourceEntry;
import com.fenrarex.canceled.game.script.Condition;
import com.fenrarex.canceled.game.script.ExecutionContext;

import java.io.DataInputStream;

public class ResourceValueCondition extends Condition {
    private short resourceIndex;
    private byte operator;
    private byte value;

    @Override
    public void read(DataInputStream dis) throws Exception {
        resourceIndex = dis.readShort();
        operator = dis.readByte();
        // The stream stores the operand as a single byte, so reading it with readByte keeps the
        // later fields aligned.
        value = dis.readByte();
    }

    @Override
    public boolean test(ExecutionContext sprite) {
        // value is a signed byte, so only -128 to 127 can be expressed.
        return Collision.compare(((ResourceEntry) gameData.getResourceEntries()[resourceIndex]).getValue(), operator, value);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
