/*
 * Base for UI bindings that forwards actor changes to one script function through a shared
 * EventHost; update does the call and dispose drops both references.
 */
package com.fenrarex.canceled.zka.binding;

import com.fenrarex.canceled.addin.script.EventHost;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.core.lifecycle.Updatable;

/**
 * Tells the script function set as the UI update handler (functionName) that a value of an actor
 * changed: functionName(actor, kind, param). Subclasses update their own bindings first and fall
 * back to this.
 */
public abstract class BindingBase implements Updatable {

    private EventHost host;
    private String functionName;

    public BindingBase(EventHost host, String functionName) {
        this.host = host;
        this.functionName = functionName;
    }

    public void update(GameActor actor, byte kind, int param) {
        // tryCall is static and receives host as an argument, so after dispose it is given a null
        // host and a null name.
        EventHost.tryCall(host, functionName, actor, kind, param);
    }

    @Override
    public void dispose() {
        // Clearing both fields releases the host so the binding keeps no reference to it once
        // disposed.
        host = null;
        functionName = null;
    }
}
