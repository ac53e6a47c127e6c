/*
 * Runs a group of scripted actor movements as one action. load reads a count and then one
 * ActionStep record per step; execute fetches scene handler 2 as a BatchEndAction, switches to
 * scene 2 and hands it the whole step array. Each ActionStep is an ActorTask: start saves the
 * actor's home index and baseInfo[15], applies the step's animation state and works out the target
 * point. update then runs once per update: it first counts down an optional delay, then steers the
 * actor toward the target one axis at a time and snaps it onto the target when its next position
 * would pass it. The step ends at the target or after four non-moving updates, restoring the saved
 * values.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.core.scene.ActorTask;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.effects.BatchEndAction;
import com.fenrarex.canceled.event2.EventOperations;
import com.fenrarex.engine.data.DataLoadable;

public class ActionGroup extends Action{

    //--------------------------------------------------------------------------------------------

    private ActionGroup.ActionStep[] actions;

    //--------------------------------------------------------------------------------------------

    public ActionGroup(){
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public void load(DataInputStream dis) throws Exception{

        short actionCount;

        // The count is a signed short, so a group holds at most 32767 steps.
        actionCount = dis.readShort();
        // A negative count makes this allocation throw NegativeArraySizeException; a count of zero
        // gives an empty group that still switches scenes on execute.
        actions = new ActionGroup.ActionStep[actionCount];
        for(int i = 0; i<actionCount; i++){
            // Step records follow the count back to back, and each step reads its whole fixed-size
            // record before the next one is created.
            actions[i] = new ActionGroup.ActionStep();
            actions[i].load(dis);
        }
    }
    //--------------------------------------------------------------------------------------------

    @Override
    public byte execute(ExecutionContext context){

        BatchEndAction batchEndAction;

        // Handler 2 must be a BatchEndAction, or the cast throws ClassCastException.
        batchEndAction = (BatchEndAction) Platform.getInstance().getSceneHandler(2);

        Platform.getInstance().switchToScene(2);

        // The steps are not started here; the handler receives the loaded array as it is.
        batchEndAction.startAll(actions);

        // Unlike the other actions in this package, which return 0, this one returns 1.
        return 1;
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public void release(){
        super.release();

        // Each step is released and its slot cleared before the array itself is dropped.
        for(int i = 0; i < actions.length; i++){
            actions[i].release();
            actions[i] = null;
        }
        actions = null;
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public String toString(){
        return super.toString();
    }

    //--------------------------------------------------------------------------------------------

    public class ActionStep extends ActorTask
            implements DataLoadable{

        //----------------------------------------------------------------------------------------

        private short  offsetX;
        private short  offsetY;
        /**
         * direction is applied when movement begins, finalDirection when the step finishes.
         */
        private byte   direction;
        private byte   finalDirection;
        /**
         * arriveStage is the state set when movement begins, endStage the state set when the step
         * finishes.
         */
        private short  arriveStage;
        private short  endStage;
        /**
         * animState replaces baseInfo[15] for the length of the step; delay is the number of
         * updates to wait before movement begins.
         */
        private short  animState;
        private short  delay;
        /**
         * Bits tested in flags: 1 settles y before x, 2 sets rather than clears actor flag 16
         * during a delay, 4 makes the offsets relative, and 8 skips steering and snapping.
         */
        private short  flags;

        //----------------------------------------------------------------------------------------

        private short targetX;
        /**
         * Runtime state filled in by start: the absolute target point, a count of non-moving
         * updates and the remaining delay.
         */
        private short targetY;
        private short stepCount;
        private short delayCount;

        /**
         * Values saved in start and written back to the actor when the step finishes.
         */
        private short baseStage;
        private short savedState;

        //----------------------------------------------------------------------------------------

        public ActionStep(){
        }

        //----------------------------------------------------------------------------------------

        @Override
        public void load(DataInputStream dis)throws Exception{
            // actorId is declared in ActorTask
            actorId         = dis.readShort();
            // Read order is fixed by the data: after actorId come two shorts, two bytes, then
            // five shorts, which makes 18 bytes per step.
            offsetX         = dis.readShort();
            offsetY         = dis.readShort();
            direction       = dis.readByte();
            finalDirection  = dis.readByte();
            arriveStage     = dis.readShort();
            endStage        = dis.readShort();
            animState       = dis.readShort();
            delay           = dis.readShort();
            flags           = dis.readShort();
        }

        //----------------------------------------------------------------------------------------

        @Override
        public void start(GameActor actor, ActorTask.Callback state){

            super.start(actor, state);

            // stepCount starts at zero and is never reset, so the four-update limit counts
            // non-moving updates across the whole step, not only consecutive ones.
            stepCount   = 0;
            delayCount  = delay;
            baseStage   = actor.getHomeIndex();
            savedState  = actor.baseInfo[15];

            // The old value has already been saved on the line above, so the restore in update
            // puts back the actor's own value.
            actor.setBaseInfo(15, animState);

            // A positive delay leaves the arrival state for update to apply. A zero or negative
            // delay applies arriveStage and direction at once and leaves flag 16 untouched.
            if(delayCount > 0){
                if(EventOperations.testBits(flags, 2)){
                    actor.setFlag(16);
                }else{
                    actor.clearFlag(16);
                }
            }else{
                actor.setState(arriveStage);
                actor.setDirectionMode(direction, true);
            }

            // baseInfo[7] and baseInfo[8] hold the actor's point x and y;
            // flag 4 makes the offsets relative to that point
            if(EventOperations.testBits(flags, 4)){
                // Example: actor x 100 with offsetX -20 gives targetX 80; the sum is narrowed to
                // short, so it wraps if it leaves the short range.
                targetX = (short)(actor.baseInfo[7] + offsetX);
                targetY = (short)(actor.baseInfo[8] + offsetY);
            }else{
                targetX = offsetX;
                targetY = offsetY;
            }
        }

        //----------------------------------------------------------------------------------------

        @Override
        public void update(GameActor actor){

            byte    tmpDirection;
            boolean lateral;

            // in scene types 0 and 1 the actor is not turned to directions 0 and 1
            switch(Platform.getInstance().getSceneAddin().getSceneType()){
                case 0:
                case 1: {
                    lateral = true;
                }
                break;

                default:{
                    lateral = false;
                }
            }

            // 0 stays the chosen direction when no branch below assigns one, which happens when
            // the actor's y is greater than targetY.
            tmpDirection    = 0;

            if(delayCount > 0){
                // When the count reaches zero, the arrival state and direction are applied and
                // flag 16 is set if start left it clear. The return means the end check below
                // never runs during a delay update.
                delayCount--;
                if(delayCount == 0){
                    if(!actor.checkFlag(16)){
                        actor.setFlag(16);
                    }
                    actor.setState(arriveStage);
                    actor.setDirectionMode(direction, true);
                }
                return;
            }else{
                // With bit 8 set, no direction is chosen and nothing is snapped; stepCount still
                // counts the updates where the actor is not moving, so the step ends as below.
                if(EventOperations.testBits(flags, 8)){
                    if(!actor.isMoving()){
                        stepCount++;
                    }
                }else{
                    byte currentDirection;

                    // baseInfo[14] holds the actor's current facing, which is kept when the actor
                    // already stands on the target point.
                    currentDirection    = (byte) actor.baseInfo[14];

                    // With bit 1 the y axis is settled first: y below targetY gives 1, and x is
                    // compared only once y equals targetY (less gives 3, greater gives 2).
                    if(EventOperations.testBits(flags, 1)){
                        if(actor.baseInfo[8] < targetY){
                            tmpDirection    = 1;
                        }else if(actor.baseInfo[8] == targetY){
                            if(actor.baseInfo[7] < targetX){
                                tmpDirection    = 3;
                            }else if(actor.baseInfo[7] > targetX){
                                tmpDirection    = 2;
                            }else{
                                tmpDirection    = currentDirection;
                            }
                        }
                    }else{
                        // Without bit 1, x is settled first: x below targetX gives 3, above gives
                        // 2, and y is compared only at equal x (less gives 1, equal keeps the
                        // facing, greater leaves 0). Example: actor at (10,20) with target (30,5)
                        // gets 3 until x reaches 30, then 0.
                        if(actor.baseInfo[7] < targetX){
                            tmpDirection    = 3;
                        }else if(actor.baseInfo[7] > targetX){
                            tmpDirection    = 2;
                        }else{
                            if(actor.baseInfo[8] < targetY){
                                tmpDirection    = 1;
                            }else if(actor.baseInfo[8] == targetY){
                                tmpDirection    = currentDirection;
                            }
                        }
                    }

                    // The facing is changed only when it differs from the current one, and the
                    // lateral check keeps directions 0 and 1 from being applied in scene types 0
                    // and 1.
                    if(tmpDirection != actor.baseInfo[14]){
                        if((lateral == false) || (tmpDirection != 1 &&
                                tmpDirection != 0))
                            actor.setDirectionMode(tmpDirection, true);
                    }

                    // baseInfo[16] stores the movement direction even when the facing was not
                    // changed, so the snap below follows the real direction of travel.
                    if(tmpDirection != actor.baseInfo[16]){
                        actor.baseInfo[16] = (short) tmpDirection;
                    }

                    // Any update in which the actor is not moving counts toward the four-update
                    // limit.
                    if(!actor.isMoving()){
                        stepCount++;
                    }

                    // Snapping by direction: 0 moves toward smaller y, 1 toward larger y, 2 toward
                    // smaller x and 3 toward larger x. When the actor's next coordinate would pass
                    // the target, the actor is placed on it and the other axis is kept. Example:
                    // direction 1, targetY 50 and nextY 52 set y to 50.
                    switch(actor.baseInfo[16]){
                        case 0:
                            if(actor.nextY < targetY){
                                actor.setPosition(actor.baseInfo[7],
                                                  targetY);
                            }
                            break;

                        case 1:
                            if(actor.nextY > targetY){
                                actor.setPosition(actor.baseInfo[7],
                                                  targetY);
                            }
                            break;

                        case 2:
                            if(actor.nextX < targetX){
                                actor.setPosition(targetX, actor.baseInfo[8]);
                            }
                            break;

                        case 3:
                            if(actor.nextX > targetX){
                                actor.setPosition(targetX, actor.baseInfo[8]);
                            }
                            break;
                    }
                }
            }

            // The step finishes at the exact target or after four non-moving updates, whichever
            // comes first.
            if((stepCount >= 4) ||
                    ((actor.baseInfo[7] == targetX) &&
                    (actor.baseInfo[8] == targetY))){

                // The state changes to endStage, the saved home index and baseInfo[15] are
                // restored, and the final facing is applied.
                actor.setState(endStage);
                actor.setHomeIndex(baseStage);
                actor.baseInfo[15] = savedState;
                actor.setDirectionMode(finalDirection, true);

                // Flag 8192 is cleared before onDone is called, so each time the flag is set the
                // listener is notified once, and only if a listener is attached.
                if(actor.checkFlag(8192)){
                    actor.clearFlag(8192);
                    if(listener != null){
                        listener.onDone();
                    }
                }
            }
        }

    }

}
