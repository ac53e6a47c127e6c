package com.fenrarex.canceled.frame;

import com.fenrarex.ui.util.Callback;

/**
 * args[0] is the control and args[1] must be a StateMessage.
 */
public abstract class AbstractEventHandler implements Callback
{
    @Override
    public void invoke(Object... args)
    {
        StateMessage msg = (StateMessage) args[1];
        onEvent(args[0], msg);
    }

    public abstract void onEvent(Object control, StateMessage msg);
}
