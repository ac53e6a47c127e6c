package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.game.data.GameDataEntry;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

/**
 * Forwards the layer flags and the full 32-bit slot to the stage's applyFlags without narrowing.
 */
public class SetVariable extends Action{

    //--------------------------------------------------------------------------------------------

    private short layerFlags;
    private int   slot;

    //--------------------------------------------------------------------------------------------

    public SetVariable(){
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public void load(DataInputStream dis) throws Exception{

        // Stream layout is a short id followed by a 4-byte int, 6 bytes.
        layerFlags  = dis.readShort();
        slot        = dis.readInt();
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public byte execute(ExecutionContext context){

        ((GameActor) context).getStage().applyFlags(layerFlags, slot);

        return 0;
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public String toString(){
        return super.toString();
    }

    // The game data tables of the variable actions: tasks (ModifyShortVariable) and system
    // variates (ModifySystemVariate); reset starts a system variate over from its data-file value.
    public static Object[] getResourceEntries(){
        return Platform.getInstance().getGameDataAddin().getResourceEntries();
    }

    public static Object[] getGameDataEntries(){
        return Platform.getInstance().getGameDataAddin().getGameDataEntries();
    }

    public static void reset(short index){
        ((GameDataEntry) getGameDataEntries()[index]).update();
    }

}
