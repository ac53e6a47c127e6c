/*
 * Plays a sound asset. load reads the sound id, loop count and mode (4 bytes) and turns any
 * negative loop count into -1. In mode 0 the sound is loaded once during load; in mode 1 it is
 * loaded again on each execute. execute stops the sound if it is still playing and then starts it,
 * catching and printing any exception so the action always returns 0.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.effects.Assets;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.transfer.audio.SoundHandle;

public class SoundPlay extends Action{

    //--------------------------------------------------------------------------------------------

    private short   soundId;
    private byte    loopCount;
    private byte    mode;

    //--------------------------------------------------------------------------------------------

    private SoundHandle sound;

    //--------------------------------------------------------------------------------------------

    public SoundPlay(){
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public void load(DataInputStream dis) throws Exception{

        soundId     = dis.readShort();
        loopCount   = dis.readByte();
        mode        = dis.readByte();

        // Every negative count is stored as -1, so -5 becomes -1; zero and positive counts stay as
        // read.
        if(loopCount < 0){
            loopCount   = -1;
        }

        // mode 0 loads the sound once here, mode 1 reloads it on every execution
        if(mode == 0){
            sound   = Assets.loadSound(soundId, 1);
            sound.setLoopCount(loopCount);
        }
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public byte execute(ExecutionContext context){
        try{
        if(mode == 1){
            // In mode 1 each execution replaces the handle kept in sound with the one loadSound
            // returns, and sets the loop count on it again.
            sound   = Assets.loadSound(soundId, 1);
            sound.setLoopCount(loopCount);
        }

        // A sound that is still playing is stopped first, so start is never called on a handle
        // that is playing.
        if(sound.isPlaying()){
            sound.stop();
        }

        sound.start();
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public String toString(){
        return super.toString();
    }
}
