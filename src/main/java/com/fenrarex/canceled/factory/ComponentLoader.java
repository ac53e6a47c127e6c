/*
 * Builds a fixed set of sixteen addins from a class table, then connects them by calling link on
 * one addin with another as the argument. createAddins must run first, because wireAddins
 * addresses its input only by the table positions 0 to 15. The two methods share no state beyond
 * that positional layout. After release only createAddins is blocked, since wireAddins never reads
 * the table.
 */
package com.fenrarex.canceled.factory;

import com.fenrarex.canceled.addin.Addin;
import com.fenrarex.canceled.addin.AddinContainer;
import com.fenrarex.canceled.animation.AnimationLoader;
import com.fenrarex.canceled.addin.camera.CameraController;
import com.fenrarex.canceled.addin.data.GameData;
import com.fenrarex.canceled.game.fx.EffectPlayer;
import com.fenrarex.canceled.projectile.EffectManager;
import com.fenrarex.canceled.addin.script.EventHost;
import com.fenrarex.canceled.images.ImageBankLoader;
import com.fenrarex.canceled.addin.net.NetAddin;
import com.fenrarex.canceled.addin.render.RenderAddin;
import com.fenrarex.canceled.addin.scene.SceneView;
import com.fenrarex.canceled.game.script.ResourceCache;
import com.fenrarex.canceled.addin.text.TextAddin;
import com.fenrarex.canceled.addin.timer.TimerAddin;
import com.fenrarex.canceled.trigger.state.TriggerManager;
import com.fenrarex.canceled.frame.UiAddin;
import com.fenrarex.canceled.map.GameWorld;

/**
 * Base component loader: creates the addins and links their dependencies.
 */
public final class ComponentLoader implements AddinContainer {
    // addin classes, by index
    private Class componentClasses[] = {
            /*0*/TextAddin.class,

            /*1*/AnimationLoader.class,
            /*2*/UiAddin.class,
            /*3*/ImageBankLoader.class,
            /*4*/GameData.class,
            /*5*/SceneView.class,
            /*6*/GameWorld.class,
            /*7*/ResourceCache.class,
            /*8*/EffectPlayer.class,
            /*9*/EffectManager.class,
            /*10*/EventHost.class,
            /*11*/NetAddin.class,
            /*12*/CameraController.class,
            /*13*/TriggerManager.class,
            /*14*/RenderAddin.class,
            /*15*/TimerAddin.class,
    };

    @Override
    public Addin[] createAddins() {
        // The result array mirrors the class table one-to-one, so addins[i] is an instance of
        // componentClasses[i]; these are the positions wireAddins relies on.
        Addin addins[] = new Addin[componentClasses.length];
        for (int i = 0; i < componentClasses.length; i++) {
            Class clzz = componentClasses[i];
            try {
                // Only the two reflective exceptions are caught. Such a failure leaves a null in
                // that slot and the loop continues, so a later wireAddins call that dereferences
                // that slot throws NullPointerException.
                addins[i] = (Addin) clzz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return addins;
    }

    /**
     * Each comment "a -> b" means addins[b].link(addins[a]). Slots 0, 11 and 14 take no part,
     * while 6 and 9, and also 2 and 13, are linked both ways. The array must have at least 16
     * entries, and every slot used must be non-null.
     */
    @Override
    public void wireAddins(Addin addins[]) {
        // build the component dependencies
        // 6 -> 7
        addins[7].link(addins[6]);
        // 6 -> 3
        addins[3].link(addins[6]);
        // 6 -> 8
        addins[8].link(addins[6]);
        // 6 -> 5
        addins[5].link(addins[6]);
        // 6 -> 9
        addins[9].link(addins[6]);
        // 6 -> 1
        addins[1].link(addins[6]);
        // 6 -> 12
        addins[12].link(addins[6]);
        // 4 -> 1
        addins[1].link(addins[4]);
        // 9 -> 6
        addins[6].link(addins[9]);
        // 9 -> 8
        addins[8].link(addins[9]);
        // 2 -> 13
        addins[13].link(addins[2]);
        // 2 -> 1
        addins[1].link(addins[2]);
        // 2 -> 10
        addins[10].link(addins[2]);
        // 2 -> 12
        addins[12].link(addins[2]);
        // 13 -> 2
        addins[2].link(addins[13]);
        // 13 -> 10
        addins[10].link(addins[13]);
        // 15 -> 10
        addins[10].link(addins[15]);
    }

    @Override
    public void release() {
        // Afterwards createAddins throws NullPointerException when it reads the table length;
        // wireAddins is unaffected.
        componentClasses = null;
    }
}
