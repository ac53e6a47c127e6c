/*
 * Swaps an image on an actor by calling replaceMLG. load reads three shorts, 6 bytes in all: the
 * actor id and two customData slot numbers. execute finds the actor on the running actor's stage,
 * reads both slots and passes their values to replaceMLG.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

/**
 * Replaces one sprite image id by another, both taken from the actor's own customData.
 */
public class ReplaceSpriteFrame extends Action{

    //--------------------------------------------------------------------------------------------

    private short actorId;
    /**
     * These are slot numbers into customData, not image ids. The ids are read from the slots each
     * time execute runs, so later changes to the slots are picked up.
     */
    private short imageIdIndex;
    private short newImageIdIndex;

    //--------------------------------------------------------------------------------------------

    public ReplaceSpriteFrame(){

    }

    //--------------------------------------------------------------------------------------------

    @Override
    public void load(DataInputStream dis) throws Exception{

        actorId     = dis.readShort();
        imageIdIndex = dis.readShort();
        newImageIdIndex = dis.readShort();
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public byte execute(ExecutionContext context){

        LevelMap map;
        GameActor actor;

        map     = ((GameActor) context).getStage();
        actor   = findActor(map, actorId);

        // Each slot value is narrowed to short, so a value outside the short range wraps: 70000
        // becomes 4464.
        actor.replaceMLG((short) actor.customData[imageIdIndex], (short) actor.customData[newImageIdIndex]);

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
