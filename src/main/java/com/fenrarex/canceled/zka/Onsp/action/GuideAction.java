/*
 * Script action with no parameters that triggers the platform's guide add-in each time it executes
 * and returns 0.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import java.io.DataInputStream;

public class GuideAction extends Action {

    @Override
    public void load(DataInputStream dis) throws Exception {
    }

    @Override
    public byte execute(ExecutionContext context) {
        Platform.getInstance().getGuideAddin().execute();
        return 0;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
