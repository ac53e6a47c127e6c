/*
 * Wraps a script host and a function name, so the trigger system can test that script function
 * through the Condition interface.
 */
package com.fenrarex.canceled.trigger.script.binding;

import com.fenrarex.canceled.addin.script.EventHost;
import com.fenrarex.canceled.trigger.state.Condition;

/**
 * A guide-step condition that is the script function of that name: check calls it with the
 * control and the parsed arguments and holds when it returns true. A call that fails is printed
 * and does not hold.
 */
public class ControlCondition implements Condition {

    private EventHost host;
    private String function;

    public ControlCondition(EventHost host, String function) {
        this.host = host;
        this.function = function;
    }

    @Override
    public boolean check(Object... args) {
        // Boolean.TRUE.equals gives false for a null result or any non-Boolean result as well.
        return Boolean.TRUE.equals(EventHost.tryCall(host, function, args));
    }

    @Override
    public void dispose() {
        // After dispose, check would pass a null host and name to tryCall.
        host = null;
        function = null;
    }
}
