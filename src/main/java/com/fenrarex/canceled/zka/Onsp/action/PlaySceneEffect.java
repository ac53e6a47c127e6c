/*
 * Plays a platform effect from a 5-byte record of actor id, effect type and effect value. Types 0
 * to 2 are tied to an actor found on the running actor's stage, types 3 and 4 are played with no
 * actor, and any other type does nothing. execute returns 0 in every case.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

public class PlaySceneEffect extends Action{

    //--------------------------------------------------------------------------------------------

    private short   actorId;
    private byte    effectType;
    private short   effectValue;

    //--------------------------------------------------------------------------------------------

    public PlaySceneEffect(){
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public void load(DataInputStream dis) throws Exception{

        actorId     = dis.readShort();
        effectType  = dis.readByte();
        effectValue = dis.readShort();
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public byte execute(ExecutionContext context){

        LevelMap map;
        GameActor actor;

        // The stage is read before the type is checked, so the context must be a GameActor for
        // every type.
        map     = ((GameActor) context).getStage();

        switch(effectType){
            case 0:
            case 1:
            case 2:{
                // The actor is looked up only for the types that pass one to playEffect.
                actor   = findActor(map, actorId);

                Platform.getInstance().playEffect(actor, effectType, effectValue);
            }
            break;

            case 3:
            case 4:{
                // For these types null is passed where the actor would go.
                Platform.getInstance().playEffect(null, effectType, effectValue);
            }
            break;
        }

        return 0;
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public String toString(){
        return super.toString();
    }

}
