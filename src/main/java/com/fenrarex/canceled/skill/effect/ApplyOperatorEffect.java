/*
 * Reads a target index, a custom data slot, an operator byte and two int operands from a stream.
 * When applied, it replaces that slot of the target's customData with what
 * EventOperations.computeValue returns for the operator, the slot's current value and both
 * operands.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.canceled.event2.EventOperations;
import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

public class ApplyOperatorEffect extends TargetedAction implements DataLoadable {
   private short dstSlot;
   private byte operator;
   private int operandA;
   private int operandB;

   @Override
   public void readFrom(DataInputStream stream) throws Exception {
      // The read order must match the record layout: short target, short slot, byte operator, then
      // two ints.
      this.targetIndex = stream.readShort();
      this.dstSlot = stream.readShort();
      this.operator = stream.readByte();
      this.operandA = stream.readInt();
      this.operandB = stream.readInt();
   }

   @Override
   protected void applyEffect(GameActor actor, GameActor target) {
      target.customData[this.dstSlot] = EventOperations.computeValue(this.operator, target.customData[this.dstSlot], this.operandA, this.operandB);
   }

   @Override
   public String toString() {
      return super.toString();
   }
}
