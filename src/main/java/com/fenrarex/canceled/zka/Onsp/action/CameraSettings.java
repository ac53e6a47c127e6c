/*
 * Applies a recorded camera setup to the action's target. load reads an enabled flag and, only
 * when it is set, seven camera values. execute passes them to target.camera and returns 0.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.game.event.TargetAction;

public class CameraSettings extends TargetAction{

    //--------------------------------------------------------------------------------------------

    private int     frameCount;
    /**
     * These values only mean something when enabled was true at load; otherwise they keep their
     * default value of zero.
     */
    private float   duration;
    private float   x;
    private float   y;
    private float   zoom;
    private float   rotation;
    private float   pitch;

    //--------------------------------------------------------------------------------------------

    public CameraSettings(){
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public void load(DataInputStream dis) throws Exception{

        // The stream layout depends on this flag. When it is false nothing more is read; when it
        // is true five floats, an int and a float follow, 28 bytes.
        enabled     = dis.readBoolean();
        if(enabled){
            x           = dis.readFloat();
            y           = dis.readFloat();
            zoom        = dis.readFloat();
            rotation    = dis.readFloat();
            pitch       = dis.readFloat();
            frameCount  = dis.readInt();
            duration    = dis.readFloat();
        }
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public byte execute(ExecutionContext context){

        // If the target has no camera the action does nothing, and the enabled flag is not applied
        // either.
        if(target.camera != null){
            // The enabled flag is always applied first. A disabled record only calls setEnabled
            // and none of the value setters.
            target.camera.setEnabled(enabled);
            if(enabled){
                target.camera.setX(x);
                target.camera.setY(y);
                target.camera.setZoom(zoom);
                target.camera.setRotation(rotation);
                target.camera.setPitch(pitch);
                target.camera.setFrameCount(frameCount);
                target.camera.setDuration(duration);
            }
        }

        return 0;
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public String toString(){
        return super.toString();
    }

}
