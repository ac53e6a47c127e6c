package com.fenrarex.canceled.frame;

import com.fenrarex.ui.util.Callback;

/**
 * args[0] is the sender and args[1] must be an ActionEvent.
 */
public abstract class AbstractActionHandler implements Callback
{
    @Override
    public void invoke(Object... args)
    {
        ActionEvent e = (ActionEvent) args[1];
        onAction(args[0], e);
    }

    public abstract void onAction(Object sender, ActionEvent event);
}
