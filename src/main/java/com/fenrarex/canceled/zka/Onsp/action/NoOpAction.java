/*
 * Script action that consumes a four-byte record and does nothing when executed.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;

/**
 * 無操作動作
 */
public class NoOpAction extends Action {
    @Override
    public void load(DataInputStream dis) throws Exception {
        // Both shorts are still read so the stream is positioned at the next record.
        dis.readShort(); // unused fields
        dis.readShort();
    }
    
    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public byte execute(ExecutionContext gc) {
        // 无实际执行逻辑
        return 0;
    }
}
