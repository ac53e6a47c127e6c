/*
 * Gives each screen-setting action an enabled flag and the platform's render addin, which is
 * fetched once when the action object is created.
 */
package com.fenrarex.canceled.game.event;

import com.fenrarex.canceled.addin.render.RenderAddin;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.platform.Platform;

/**
 * A map-event action that sets one of the renderer's screen settings (camera, color, scale).
 */
public abstract class TargetAction extends Action {

    protected boolean enabled;

    protected RenderAddin target = Platform.getInstance().getRenderAddin();
}
