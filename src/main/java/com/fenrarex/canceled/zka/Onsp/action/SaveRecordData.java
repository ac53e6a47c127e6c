/*
 * Loaded from a single option byte. On execute, that byte decides whether to write one of two
 * records through the scene addin's SaveStateManager or just return 1.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.platform.GameEngine;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.map.SaveStateManager;

/**
 * Option 1 only returns 1. Option 0 saves the game archive record and option 2 the system
 * variables record.
 */
public class SaveRecordData extends Action{

    //--------------------------------------------------------------------------------------------

    private byte option;

    //--------------------------------------------------------------------------------------------

    public SaveRecordData(){
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public void load(DataInputStream dis) throws Exception{

        // This one byte is the whole record.
        option = dis.readByte();
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public byte execute(ExecutionContext context){

        GameEngine engine;
        SaveStateManager manager;

        // Engine and manager are fetched before the switch, even for option 1, which uses neither.
        engine  = Platform.getInstance();
        manager = engine.getSceneAddin().getSaveStateManager();
        // Any option other than 0, 1 or 2 does nothing and returns 0.
        switch(option){
            case 1:{
                // Returns before any save, so option 1 writes nothing. This is the only path that
                // returns 1.
                return 1;
            }

            case 0:{
                // Saves under the game archive record id. The -1 and the ".si" suffix are passed
                // to save unchanged.
                manager.save(engine.getGameArchiveRecordID(),
                             -1,
                             ".si");
            }
            // The break sits outside the braces, so each save case ends here and falls through to
            // return 0.
            break;

            case 2:{
                // Same call shape as option 0, but with the system variates record id and the ".a"
                // suffix.
                manager.save(engine.getSuperSystemVariatesRecordID(),
                             -1,
                             ".a");
            }
            break;
        }

        // Reached after option 0, option 2 or any other value.
        return 0;
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public String toString(){
        return super.toString();
    }
}
