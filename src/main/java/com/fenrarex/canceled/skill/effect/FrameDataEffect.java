/*
 * Loaded from a stream as a target selector, an op byte and two shorts. When applied, it sets the
 * target's frame data from those shorts, either directly or through the target's customData.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

public class FrameDataEffect extends TargetedAction implements DataLoadable {
   private byte op;
   private short track;
   private short frame;

   @Override
   public void readFrom(DataInputStream stream) throws Exception {
      // Stream order is the target index, op, track and frame, seven bytes in all.
      this.targetIndex = stream.readShort();
      this.op = stream.readByte();
      this.track = stream.readShort();
      this.frame = stream.readShort();
   }

   /**
    * Op 0 passes both indices as stored. Op 1 first looks each one up in the target's customData
    * and narrows the values to short. Any other op does nothing.
    */
   @Override
   protected void applyEffect(GameActor actor, GameActor target) {
      switch (this.op) {
         case 0:
            target.setFrameData(this.track, this.frame);
            break;
         case 1:
            // For example, op 1 with track 2 and frame 5 passes customData[2] and customData[5].
            // An index outside customData throws ArrayIndexOutOfBoundsException.
            target.setFrameData((short)target.customData[this.track], (short)target.customData[this.frame]);
      }
   }

   @Override
   public String toString() {
      return super.toString();
   }
}
