/*
 * Sets the platform frame rate from a single byte read at load; execute ignores its context and
 * returns 0.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;

public class SetFrameRate extends Action{

    //--------------------------------------------------------------------------------------------

    private byte fps;

    //--------------------------------------------------------------------------------------------

    public SetFrameRate(){

    }

    //--------------------------------------------------------------------------------------------

    @Override
    public void load(DataInputStream dis) throws Exception{

        // readByte is signed, so stored values from 128 to 255 arrive as negative numbers and are
        // passed to setFps that way.
        fps     = dis.readByte();
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public byte execute(ExecutionContext context){

        Platform.getInstance().setFps(fps);

        return 0;
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public String toString(){
        return super.toString();
    }
}
