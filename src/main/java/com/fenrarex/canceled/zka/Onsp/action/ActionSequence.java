/*
 * Reads a list of per-actor timed tasks and, when executed, makes scene 6 current and passes the
 * tasks to its WaitingAction handler. Each TimedAction first waits initialDelay updates and then
 * puts its actor into actionState facing actionDirection. It then counts repeatCount completions:
 * animation ends in mode 0, idle checks in mode 1. On the last completion it clears actor flag
 * 8192 and calls its listener, and mode 0 also restores the saved state and finalDirection. load
 * must run before execute or release, because the task array is only created there.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.core.scene.ActorTask;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.effects.WaitingAction;
import com.fenrarex.engine.data.DataLoadable;

/**
 * 動作序列
 */
public class ActionSequence extends Action {
    /**
     * Tasks in stream order; null until load runs and set back to null by release.
     */
    private TimedAction[] actions;
    
    @Override
    public void load(DataInputStream dis) throws Exception {
        // The count is a signed short, so a negative value makes the array allocation throw
        // NegativeArraySizeException.
        short count = dis.readShort();
        actions = new TimedAction[count];
        for (int i = 0; i < count; i++) {
            actions[i] = new TimedAction();
            actions[i].load(dis);
        }
    }
    
    @Override
    public byte execute(ExecutionContext gc) {
        // The cast requires that scene handler 6 is a WaitingAction; the tasks are started only
        // after that scene has been made current.
        WaitingAction waitingAction = (WaitingAction) Platform.getInstance().getSceneHandler(6);
        Platform.getInstance().switchToScene(6);
        waitingAction.startAll(actions);
        return 1;
    }
    
    @Override
    public void release() {
        super.release();
        // Each task is released and its slot cleared before the array itself is dropped; this
        // needs load to have run.
        for (int i = 0; i < actions.length; i++) {
            actions[i].release();
            actions[i] = null;
        }
        actions = null;
    }

    @Override
    public String toString() {
        return super.toString();
    }
    
    /**
     * 單個時間排程動作
     */
    public class TimedAction extends ActorTask implements DataLoadable {
        /**
         * Updates left before the action state applies; reset from initialDelay on every start.
         */
        private short delay;
        private short initialDelay;
        private byte repeatCount;
        /**
         * Completions still needed, reset from repeatCount on every start; once it reaches 0
         * update does nothing more.
         */
        private byte remaining;
        private byte mode;
        private short actionState;
        private byte actionDirection;
        private byte finalDirection;
        /**
         * The actor's baseInfo[9] captured at start, written back by setState only in mode 0.
         */
        private short savedState;
        
        /**
         * Stream order is id, actionDirection, finalDirection, actionState, mode, repeatCount,
         * initialDelay, which differs from the field order.
         */
        @Override
        public void load(DataInputStream dis) throws Exception {
            // actorId is inherited from ActorTask and is filled first, ahead of this task's own
            // fields.
            actorId = dis.readShort();
            actionDirection = dis.readByte();
            finalDirection = dis.readByte();
            actionState = dis.readShort();
            mode = dis.readByte();
            repeatCount = dis.readByte();
            initialDelay = dis.readShort();
        }
        
        @Override
        public void start(GameActor actor, ActorTask.Callback listener) {
            super.start(actor, listener);
            delay = initialDelay;
            remaining = repeatCount;
            // Captured before setState on the next lines, so the value restored later is the one
            // from before the action.
            savedState = actor.baseInfo[9];
            // With no initial delay the action state and direction apply at once rather than on a
            // later update.
            if (delay == 0) {
                actor.setState(actionState);
                actor.setDirectionMode(actionDirection, true);
            }
        }
        
        @Override
        public void update(GameActor actor) {
            // Counts down once per update; initialDelay 5 applies the action state on the fifth update.
            if (delay > 0) {
                delay--;
                if (delay == 0) {
                    actor.setState(actionState);
                    actor.setDirectionMode(actionDirection, true);
                }
            } else if (remaining != 0) {
                // Mode values other than 0 and 1 match no case, so remaining never falls and the
                // listener is never called.
                switch (mode) {
                    case 0:
                        if (actor.isAnimationEnd()) {
                            // With repeatCount 3, the first two animation ends only decrement; on
                            // the third remaining is 1, so the actor is restored and the listener
                            // fires, then remaining becomes 0.
                            if (remaining == 1) {
                                actor.clearFlag(8192);
                                actor.setState(savedState);
                                actor.setDirectionMode(finalDirection, true);
                                if (listener != null) {
                                    listener.onDone();
                                }
                            }
                            remaining--;
                        }
                        break;
                    case 1:
                        // Unlike mode 0, this branch leaves the actor's state and direction as the
                        // action set them.
                        if (actor.isIdle()) {
                            if (remaining == 1) {
                                actor.clearFlag(8192);
                                if (listener != null) {
                                    listener.onDone();
                                }
                            }
                            remaining--;
                        }
                        break;
                }
            }
        }
    }
}
