/*
 * Script action that reports one key/value pair through the platform's statistics call, sending
 * the integer value as its decimal string.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import java.io.DataInputStream;

public class StatisticsAction extends Action {
    private String key;
    private int value;

    @Override
    public void load(DataInputStream dis) throws Exception {
        // readUTF expects a two-byte length followed by modified UTF-8 bytes.
        this.key = dis.readUTF();
        this.value = dis.readInt();
    }

    @Override
    public byte execute(ExecutionContext context) {
        Platform.getInstance().statisticalData(key, String.valueOf(value));
        return 0;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
