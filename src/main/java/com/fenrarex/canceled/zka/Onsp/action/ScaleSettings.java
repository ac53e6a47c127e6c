/*
 * Applies two scale offsets to the action's target. load reads an enabled flag and, only when it
 * is set, two floats, 9 bytes in all. execute applies the flag to target.scale and applies the
 * offsets only when enabled; it does nothing if the target has no scale, and it returns 0.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.game.event.TargetAction;

public class ScaleSettings extends TargetAction{

    //--------------------------------------------------------------------------------------------

    private float offsetX;
    private float offsetY;

    //--------------------------------------------------------------------------------------------

    public ScaleSettings(){
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public byte execute(ExecutionContext context){

        if(target.scale != null){
            target.scale.setEnabled(enabled);

            // A disabled record turns scaling off without calling the offset setters.
            if(enabled){
                target.scale.setOffsetX(offsetX);
                target.scale.setOffsetY(offsetY);
            }
        }

        return 0;
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public void load(DataInputStream dis) throws Exception{

        enabled     = dis.readBoolean();
        if(enabled){
            offsetX     = dis.readFloat();
            offsetY     = dis.readFloat();
        }
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public String toString(){
        return super.toString();
    }

}
