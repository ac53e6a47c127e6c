/*
 * Maps a trigger event code to a yes or no answer for the actor running the script. It asks the
 * actor's stage whether isOnSprite holds for that actor and asks ButtonPoller about a button
 * press. The context must be a GameActor, or the cast fails.
 */
package com.fenrarex.canceled.game.script.trigger;

import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.game.script.EventTrigger;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.input.ButtonPoller;

/**
 * 事件条件判断
 */
public class ConditionEvaluator implements EventTrigger {
    @Override
    public boolean isTriggered(int event, ExecutionContext context) {
        GameActor actor = (GameActor) context;
        LevelMap map = actor.getStage();
        switch (event) {
            // 在精灵上
            case 0:
                return map.isOnSprite(actor);
            // 按键且在精灵上
            case 1:
                // wasPressed is checked first, so isOnSprite is asked only when that button bit
                // was pressed.
                return ButtonPoller.wasPressed(65536) && map.isOnSprite(actor);
            // 总是
            case 4:
                return true;
            // 不在精灵上
            case 5:
                return !map.isOnSprite(actor);
            // Codes 2 and 3, and any other code not listed, never trigger.
            default:
                return false;
        }
    }
}
