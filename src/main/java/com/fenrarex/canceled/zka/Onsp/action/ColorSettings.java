/*
 * Applies a color setup to the action's target. load reads an enabled flag and, only when it is
 * set, a duration, three color bytes and five floats. execute hands them to target.color and
 * returns 0, and it does nothing when the target has no color.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.game.event.TargetAction;

public class ColorSettings extends TargetAction{

    //--------------------------------------------------------------------------------------------

    private float   duration;
    /**
     * The channels are stored as signed bytes and widened back to the range 0 to 255 in execute.
     */
    private byte    r;
    private byte    g;
    private byte    b;
    private float   saturation;
    private float   alpha;
    private float   brightness;
    private float   rangeMin;
    private float   rangeMax;

    //--------------------------------------------------------------------------------------------

    public ColorSettings(){
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public byte execute(ExecutionContext context){

        if(target.color != null){
            // The flag is applied even when it is false, but the value setters run only when it is
            // true.
            target.color.setEnabled(enabled);
            if(enabled){
                target.color.setDuration(duration);
                // Masking with 0xff undoes Java's sign extension: a stored byte of -56 becomes
                // 200, and -1 becomes 255.
                target.color.setRgb((r & 0xff), (g & 0xff), (b & 0xff));
                target.color.setSaturation(saturation);
                target.color.setAlpha(alpha);
                target.color.setBrightness(brightness);
                target.color.setRange(rangeMin, rangeMax);
            }
        }

        return 0;
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public void load(DataInputStream dis) throws Exception{

        // An enabled record takes 28 bytes: 1 for the flag, 4 for duration, 3 for the channels and
        // 20 for the five floats. A disabled record is just the flag byte.
        enabled     = dis.readBoolean();
        if(enabled){
            duration    = dis.readFloat();
            r           = dis.readByte();
            g           = dis.readByte();
            b           = dis.readByte();
            saturation  = dis.readFloat();
            alpha       = dis.readFloat();
            brightness  = dis.readFloat();
            rangeMin    = dis.readFloat();
            rangeMax    = dis.readFloat();
        }
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public String toString(){
        return super.toString();
    }

}
