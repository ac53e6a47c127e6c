/*
 * Loads an actor id, a state value and a direction. On execute, it finds that actor on the context
 * actor's stage and sets its state, then its direction mode.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

public class SetActorPose extends Action{

    //--------------------------------------------------------------------------------------------

    private short actorId;
    /**
     * Read from the stream and passed to setState unchanged.
     */
    private short stage;
    /**
     * Read as a signed byte and passed to setDirectionMode as it is.
     */
    private byte  direction;

    //--------------------------------------------------------------------------------------------

    public SetActorPose(){

    }

    //--------------------------------------------------------------------------------------------

    @Override
    public void load(DataInputStream dis) throws Exception{

        // Layout is two shorts then one byte, 5 bytes.
        actorId     = dis.readShort();
        stage       = dis.readShort();
        direction   = dis.readByte();
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public byte execute(ExecutionContext context){

        LevelMap map;
        GameActor actor;

        map         = ((GameActor) context).getStage();
        // The actor is looked up again on every execute instead of being cached.
        actor       = findActor(map, actorId);
        actor.setState(stage);
        // Stage is applied before direction. false is passed here where ActionGroup steps pass
        // true.
        actor.setDirectionMode(direction, false);

        // Returns 0 in every case.
        return 0;
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public String toString(){
        return super.toString();
    }

}
