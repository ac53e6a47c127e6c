/*
 * Sets an actor's name label. load reads a 14-byte record: actor id, name table index, a 32-bit
 * color, style and alpha bytes, and two offset shorts. execute finds the actor on the running
 * actor's stage and takes the name text from the NamedEntry at nameIndex in Assets.getTables(). It
 * passes that text and the stored display values to setName.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.effects.Assets;
import com.fenrarex.canceled.game.data.NamedEntry;
import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

public class SetActorName extends Action{

    //--------------------------------------------------------------------------------------------

    private short actorId;
    private short nameIndex;
    /**
     * The color is kept as the full 32-bit int read from the stream and passed on unchanged.
     */
    private int   nameColor;
    private byte  nameStyle;
    /**
     * nameAlpha is a signed byte and is passed without masking, so stored values above 127 arrive
     * as negative numbers.
     */
    private byte  nameAlpha;
    private short nameOffsetX;
    private short nameOffsetY;

    //--------------------------------------------------------------------------------------------

    public SetActorName(){

    }

    //--------------------------------------------------------------------------------------------

    @Override
    public void load(DataInputStream dis) throws Exception{

        actorId     = dis.readShort();
        nameIndex   = dis.readShort();

        nameColor   = dis.readInt();

        nameStyle   = dis.readByte();
        nameAlpha   = dis.readByte();

        nameOffsetX = dis.readShort();
        nameOffsetY = dis.readShort();
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public byte execute(ExecutionContext context){

        LevelMap map;
        GameActor actor;

        map     = ((GameActor) context).getStage();
        actor   = findActor(map, actorId);

        // The table entry at nameIndex must be a NamedEntry, or the cast throws
        // ClassCastException. The name is read when execute runs, not at load.
        actor.setName(((NamedEntry) Assets.getTables()[nameIndex]).getName(),
                      nameColor,
                      nameStyle,
                      nameAlpha,
                      nameOffsetX,
                      nameOffsetY);

        return 0;
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public String toString(){
        return super.toString();
    }
}
