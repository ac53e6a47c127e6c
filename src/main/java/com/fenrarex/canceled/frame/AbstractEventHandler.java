/*
 * Adapts a variadic Callback to a typed onEvent: args[0] is the control, and args[1] is cast to
 * StateMessage.
 */
package com.fenrarex.canceled.frame;

import com.fenrarex.ui.util.Callback;

public abstract class AbstractEventHandler implements Callback
{
    @Override
    public void invoke(Object... args)
    {
        onEvent(args[0], (StateMessage) args[1]);
    }

    public abstract void onEvent(Object control, StateMessage msg);
}
