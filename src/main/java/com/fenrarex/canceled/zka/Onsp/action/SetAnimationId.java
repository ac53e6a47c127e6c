/*
 * Sets an actor's animation id from one of its own customData slots. load reads the actor id and a
 * slot number, 4 bytes in all. execute finds the actor on the running actor's stage and passes the
 * slot's current value to setAnimationId.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

public class SetAnimationId extends Action{

    //--------------------------------------------------------------------------------------------

    private short actorId;
    /**
     * index is a slot number, not an animation id; the id is whatever the slot holds when execute
     * runs.
     */
    private short index;

    //--------------------------------------------------------------------------------------------

    public SetAnimationId(){

    }

    //--------------------------------------------------------------------------------------------

    @Override
    public void load(DataInputStream dis) throws Exception{

        actorId     = dis.readShort();
        index       = dis.readShort();
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public byte execute(ExecutionContext context){

        LevelMap map;
        GameActor actor;

        map     = ((GameActor) context).getStage();
        actor   = findActor(map, actorId);

        // The slot value is narrowed to short, so a stored 65537 would become 1.
        actor.setAnimationId((short) actor.customData[index]);

        return 0;
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public void release(){
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public String toString(){
        return super.toString();
    }
}
