/*
 * Holds one short id read from the stream. When executed, it takes the stage from the context
 * actor and activates the map object whose id resolveId derives from the stored one.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

/**
 * Activates one map object on the context actor's stage; the context must be a GameActor.
 */
public class ActivateObjectAction extends Action{

    //--------------------------------------------------------------------------------------------

    private short actorId;

    //--------------------------------------------------------------------------------------------

    public ActivateObjectAction(){

    }

    //--------------------------------------------------------------------------------------------

    @Override
    public void load(DataInputStream dis) throws Exception{

        // This one short is the whole record, two bytes.
        actorId     = dis.readShort();
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public byte execute(ExecutionContext context){

        LevelMap map;
        // The cast throws ClassCastException when the context is not a GameActor. The context is
        // used only to reach its stage.
        map     = ((GameActor) context).getStage();

        // The stored id goes through resolveId before use, where other actions here look the actor
        // up with findActor.
        map.activateObject(resolveId(actorId));

        // Returns 0 in every case.
        return 0;
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public String toString(){
        return super.toString();
    }
}
