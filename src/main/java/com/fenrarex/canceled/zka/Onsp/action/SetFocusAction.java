/*
 * Script action whose two-byte record is a single actor id; the id is kept raw and only resolved
 * when execute runs, so it never depends on state at load time.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

/**
 * Moves the stage focus index to the object that resolveId maps actorId to; the context must be a
 * GameActor.
 */
public class SetFocusAction extends Action{

    //--------------------------------------------------------------------------------------------

    private short actorId;

    //--------------------------------------------------------------------------------------------

    public SetFocusAction(){

    }

    //--------------------------------------------------------------------------------------------

    @Override
    public void load(DataInputStream dis) throws Exception{

        // Stored unresolved: resolveId is applied at execute time, so the mapping in force when
        // the action runs decides which object gets focus.
        actorId     = dis.readShort();
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public byte execute(ExecutionContext context){
        ((GameActor) context).getStage().setFocusIndex(resolveId(actorId));

        // Returns 0, unlike the scene-switching actions in this package, which return 1.
        return 0;
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public String toString(){
        return super.toString();
    }
}
