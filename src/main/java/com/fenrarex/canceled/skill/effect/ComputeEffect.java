/*
 * Loads a target index and a mode byte. Mode 0 derives an amount from target properties 1, 26 and
 * 37 and passes it to adjustProperty for property 0. Mode 1 does the same with properties 3, 27
 * and 38 for property 2. Any other mode does nothing.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

public class ComputeEffect extends TargetedAction implements DataLoadable {
   private byte mode;

   @Override
   public void readFrom(DataInputStream stream) throws Exception {
      this.targetIndex = stream.readShort();
      this.mode = stream.readByte();
   }

   @Override
   protected void applyEffect(GameActor actor, GameActor target) {
      long value;
      switch (this.mode) {
         case 1:
            // Worked example: properties 3, 27 and 38 of 2000, 5000 and 2000 give 2000*5000/10000
            // = 1000, then 1000*12000/10000 = 1200. The first product is done in int and only then
            // widened to long, so it can wrap for large inputs.
            value = (long)(target.properties[3] * target.properties[27] / 10000)
               * (long)(target.properties[38] + 10000)
               / 10000L;
            // The third argument is true only for a strictly positive amount, and the long result
            // is narrowed to int.
            target.adjustProperty(2, (int)value, value > 0L, target.baseInfo[27]);
            break;
         case 0:
            value = (long)(target.properties[1] * target.properties[26] / 10000)
               * (long)(target.properties[37] + 10000)
               / 10000L;
            target.adjustProperty(0, (int)value, value > 0L, target.baseInfo[27]);
      }
   }

   @Override
   public String toString() {
      return super.toString();
   }
}
