/*
 * Base for displays driven by an actor condition: each subclass keeps a DisplayElement and, in
 * update, turns a kind byte and param into an int through readValue and shows it.
 */
package com.fenrarex.canceled.zka.binding.trigger;

import com.fenrarex.ui.control.DisplayElement;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.addin.data.GameData;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

public abstract class Binding {

    public Binding(DisplayElement control) {
        this.control = control;
        gameData = Platform.getInstance().getGameDataAddin();
    }

    private DisplayElement control;

    public DisplayElement getDisplay() {
        return control;
    }
    public abstract void update(GameActor actor, byte kind, int param);

    // ====  工具方法 ====

    private GameData gameData;

    /**
     * Chooses the value source by kind: kinds 0, 1, 2, 5 and 8 ask the actor through getInfo; 3
     * reads a system variate, 4 a task value and 6 a goods count, each indexed by param; 7 yields
     * 0 and any other kind yields -1. For example, kind 6 with param 12 returns
     * gameData.getGoods(12).getCount().
     */
    protected int readValue(GameActor actor, byte kind, int param) {
        int value = 0;
        switch (kind)
        {
            case 0:
            case 1:
            case 2:
            case 5:
            case 8:
                value = actor.getInfo(kind,param);
                break;
            case 3:
                value = gameData.getSystemVariate(param).getValue();
                break;
            case 4:
                value = gameData.getTask(param).getValue();
                break;
            case 6:
                value = gameData.getGoods(param).getCount();
                break;
            case 7:
                value = 0;
                break;
            default:
                value = -1;
                new Exception();
        }
        return value;
    }
}
