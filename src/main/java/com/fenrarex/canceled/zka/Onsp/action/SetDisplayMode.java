/*
 * Sets a display effect on the running actor's own stage from a 5-byte record; no actor id is read
 * and no other actor is looked up.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

public class SetDisplayMode extends Action{

    //--------------------------------------------------------------------------------------------

    private boolean enabled;
    private byte    shadowLevel;
    private byte    effectFlag;
    private short   scalePercent;

    //--------------------------------------------------------------------------------------------

    public SetDisplayMode(){

    }

    //--------------------------------------------------------------------------------------------

    @Override
    public void load(DataInputStream dis) throws Exception{

        // Stream order is enabled, shadowLevel, scalePercent, effectFlag, 5 bytes. The call below
        // passes scalePercent before shadowLevel.
        enabled     = dis.readBoolean();
        shadowLevel = dis.readByte();

        scalePercent = dis.readShort();
        effectFlag   = dis.readByte();
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public byte execute(ExecutionContext context){

        GameActor actor;

        // The context must be a GameActor; the stage that is changed is its own.
        actor   = (GameActor) context;

        // All four values are passed even when enabled is false, and setEffect receives every one
        // of them.
        actor.getStage().setEffect(enabled, scalePercent, shadowLevel, effectFlag);

        return 0;
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public String toString(){
        return super.toString();
    }

}
