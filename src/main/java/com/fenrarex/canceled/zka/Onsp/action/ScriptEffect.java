/*
 * Computes a value from two sources and applies it through EventOperations. load reads a 17-byte
 * record: the target actor id, an operation code with its operand and mode, then two source
 * descriptions (id, kind, index) joined by a modifier byte. execute resolves both sources on the
 * running actor's stage and combines them with Collision.compute using the modifier. It then hands
 * the result to applyOperation together with the operation, operand and mode.
 */
package com.fenrarex.canceled.zka.Onsp.action;

import java.io.DataInputStream;

import com.fenrarex.canceled.game.script.Action;
import com.fenrarex.canceled.game.script.ExecutionContext;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.event2.EventOperations;
import com.fenrarex.engine.util.Collision;

public class ScriptEffect extends Action{

    //--------------------------------------------------------------------------------------------

    private short actorId;
    private byte  operation;
    private short operand;
    private byte  mode;

    /**
     * Each source is an id, a kind and an index, passed together to resolveValue.
     */
    private short sourceIdA;
    private byte  kindA;
    private short indexA;

    /**
     * modifier selects how Collision.compute joins the two resolved values.
     */
    private byte  modifier;

    private short sourceIdB;
    private byte  kindB;
    private short indexB;

    //--------------------------------------------------------------------------------------------

    public ScriptEffect(){

    }

    //--------------------------------------------------------------------------------------------

    @Override
    public void load(DataInputStream dis) throws Exception{

        actorId     = dis.readShort();
        operation   = dis.readByte();
        operand     = dis.readShort();

        mode        = dis.readByte();

        sourceIdA   = dis.readShort();
        kindA       = dis.readByte();
        indexA      = dis.readShort();

        modifier    = dis.readByte();

        sourceIdB   = dis.readShort();
        kindB       = dis.readByte();
        indexB      = dis.readShort();
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public byte execute(ExecutionContext context){

        LevelMap map;

        int valueA;
        int valueB;
        int finalValue;

        map = ((GameActor) context).getStage();

        // Both sources are resolved on every execution, before they are combined, so the values
        // reflect the state at the moment the action runs.
        valueA  = resolveValue(map, sourceIdA, kindA, indexA);
        valueB  = resolveValue(map, sourceIdB, kindB, indexB);

        finalValue  = Collision.compute(valueA, modifier, valueB);

        // operations 3 and 4 do not target an actor
        if((operation == 3) || (operation == 4)){
           EventOperations.applyOperation(null, operation, operand, finalValue, mode);
        }else{
           // The actor is looked up only for operations that target one.
           EventOperations.applyOperation(findActor(map, actorId), operation, operand, finalValue, mode);
        }

        return 0;
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public String toString(){
        return super.toString();
    }

}
