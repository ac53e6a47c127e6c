/*
 * Changes one integer slot in an actor's customData by a script-chosen operation. load reads a
 * 9-byte record: actor id, slot index, operation code and a 32-bit value. execute finds the actor
 * on the running actor's stage and lets EventOperations.computeSimpleValue combine the old slot
 * value with the stored value.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.event2.EventOperations;

public class ModifyVariable extends Action{

    //--------------------------------------------------------------------------------------------

    private short actorId;
    /**
     * index selects a customData slot; op picks the operation that computeSimpleValue applies.
     */
    private short index;
    private byte  op;
    private int   value;

    //--------------------------------------------------------------------------------------------

    public ModifyVariable(){

    }

    //--------------------------------------------------------------------------------------------

    @Override
    public void load(DataInputStream dis) throws Exception{

        actorId     = dis.readShort();
        index       = dis.readShort();
        op          = dis.readByte();
        value       = dis.readInt();
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public byte execute(ExecutionContext context){

        LevelMap map;
        GameActor actor;

        // The execution context must be a GameActor, because its stage is the map that is
        // searched; any other context fails the cast.
        map     = ((GameActor) context).getStage();
        actor   = findActor(map, actorId);

        // Reads the slot, combines it with value through computeSimpleValue using op, and writes the
        // result back to the same slot. index must lie inside customData.
        actor.customData[index] = EventOperations.computeSimpleValue(op, actor.customData[index], value);

        return 0;
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public String toString(){
        return super.toString();
    }
}
