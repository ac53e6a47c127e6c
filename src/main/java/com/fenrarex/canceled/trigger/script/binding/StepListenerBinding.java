/*
 * Adapts a named script function to the StepListener interface by forwarding each group id through
 * EventHost.tryCall.
 */
package com.fenrarex.canceled.trigger.script.binding;

import com.fenrarex.canceled.addin.script.EventHost;
import com.fenrarex.canceled.trigger.state.StepListener;

/**
 * Tells the script function of that name that a guide group ended (its id as the argument). A
 * call that fails is printed.
 */
public class StepListenerBinding implements StepListener {

    private EventHost host;
    private String function;

    public StepListenerBinding(EventHost host, String function) {
        this.host = host;
        this.function = function;
    }

    @Override
    public void onStep(int groupId) {
        // The value returned by tryCall is ignored.
        EventHost.tryCall(host, function, groupId);
    }

    @Override
    public void dispose() {
        // Drops both references. Later onStep calls then pass nulls to tryCall.
        host = null;
        function = null;
    }
}
