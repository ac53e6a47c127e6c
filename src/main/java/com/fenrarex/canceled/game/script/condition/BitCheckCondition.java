/*
 * Reads two bytes and a boolean from the script stream, then answers each test through
 * ButtonPoller.checkCondition alone, with no actor or stage state consulted.
 */
package com.fenrarex.canceled.game.script.condition;

import com.fenrarex.canceled.game.script.Condition;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.input.ButtonPoller;

import java.io.DataInputStream;

/**
 * 按位检查
 */
public class BitCheckCondition extends Condition {
    private byte bitA;
    private byte bitB;
    private boolean flag;

    @Override
    public void read(DataInputStream dis) throws Exception {
        bitA = dis.readByte();
        bitB = dis.readByte();
        flag = dis.readBoolean();
    }

    @Override
    public boolean test(ExecutionContext sprite) {
        // The poller receives bitB first and bitA second, the reverse of the order they were read.
        return ButtonPoller.checkCondition(bitB, bitA, flag);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
