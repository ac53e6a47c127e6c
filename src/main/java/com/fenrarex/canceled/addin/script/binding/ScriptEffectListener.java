/*
 * Routes the notice that an effect has finished to the script through a ScriptCall with no owner,
 * target before effect. A failing script is printed, and the effect's caller goes on.
 */
package com.fenrarex.canceled.addin.script.binding;

import com.fenrarex.canceled.addin.script.EventHost;
import com.fenrarex.fx.engine.particle.Effect;
import com.fenrarex.fx.engine.particle.EffectTarget;

/**
 * Told when an effect played on a control has ended: calls the script function
 * name(target, effect).
 */
public class ScriptEffectListener implements Effect.Listener {
    private final ScriptCall call;

    public ScriptEffectListener(EventHost host, String name) {
        call = new ScriptCall(host, null, name);
    }

    @Override
    public void onFinished(EffectTarget target, Effect effect) {
        call.call(target, effect);
    }
}
