/*
 * Adapts a variadic Callback to a typed onAction: args[0] is the sender, and args[1] is cast to
 * ActionEvent.
 */
package com.fenrarex.canceled.frame;

import com.fenrarex.ui.util.Callback;

public abstract class AbstractActionHandler implements Callback
{
    @Override
    public void invoke(Object... args)
    {
        onAction(args[0], (ActionEvent) args[1]);
    }

    public abstract void onAction(Object sender, ActionEvent event);
}
