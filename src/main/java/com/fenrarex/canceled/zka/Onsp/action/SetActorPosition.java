/*
 * Places an actor at a fixed point and height. load reads four shorts, 8 bytes in all: actor id,
 * x, y and height. execute finds the actor on the running actor's stage and sets all three in one
 * setPositionAndHeight call.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

public class SetActorPosition extends Action{

    //--------------------------------------------------------------------------------------------

    private short actorId;
    /**
     * These are absolute coordinates, not offsets from the actor's current point.
     */
    private short x;
    private short y;
    private short height;

    //--------------------------------------------------------------------------------------------

    public SetActorPosition(){

    }

    //--------------------------------------------------------------------------------------------

    @Override
    public void load(DataInputStream dis) throws Exception{

        actorId = dis.readShort();
        x       = dis.readShort();
        y       = dis.readShort();
        height  = dis.readShort();
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public byte execute(ExecutionContext context){

        LevelMap map;
        GameActor actor;

        map     = ((GameActor) context).getStage();
        actor   = findActor(map, actorId);

        actor.setPositionAndHeight(x, y, height);

        return 0;
    }

    @Override
    public String toString(){
        return super.toString();
    }

}
