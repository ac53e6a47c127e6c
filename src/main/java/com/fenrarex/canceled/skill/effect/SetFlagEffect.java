/*
 * Reads a target index and a flag byte; when applied, it sets that flag on the target to true.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

public class SetFlagEffect extends TargetedAction implements DataLoadable {
   private byte flag;

   @Override
   public void readFrom(DataInputStream stream) throws Exception {
      // The read order must match the record layout: short target, then byte flag.
      this.targetIndex = stream.readShort();
      this.flag = stream.readByte();
   }

   @Override
   protected void applyEffect(GameActor actor, GameActor target) {
      target.setFlag(this.flag, true);
   }

   @Override
   public String toString() {
      return super.toString();
   }
}
