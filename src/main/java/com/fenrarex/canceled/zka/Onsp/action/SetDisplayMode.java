package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

public class SetDisplayMode extends Action{

    //--------------------------------------------------------------------------------------------

    private boolean enabled;
    private byte    mode;
    private byte    layer;
    private short   displayId;

    //--------------------------------------------------------------------------------------------

    public SetDisplayMode(){

    }

    //--------------------------------------------------------------------------------------------

    @Override
    public void load(DataInputStream dis) throws Exception{

        // Stream order is enabled, mode, displayId, layer, 5 bytes. The call below passes
        // displayId before mode.
        enabled = dis.readBoolean();
        mode    = dis.readByte();

        displayId   = dis.readShort();
        layer       = dis.readByte();
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public byte execute(ExecutionContext context){

        GameActor actor;

        // The context must be a GameActor, or this cast throws ClassCastException.
        actor   = (GameActor) context;

        actor.getStage().setEffect(enabled, displayId, mode, layer);

        return 0;
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public String toString(){
        return super.toString();
    }

}
