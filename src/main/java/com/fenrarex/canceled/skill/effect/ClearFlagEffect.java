/*
 * Loads a target index, a state index and a flag value from a stream. When applied, it first sets
 * the target's state to that index and then sets the named flag to false.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

public class ClearFlagEffect extends TargetedAction implements DataLoadable {
   private short index;
   private byte flagValue;

   @Override
   public void readFrom(DataInputStream stream) throws Exception {
      // The read order must match the record layout: short target, short state index, byte flag.
      this.targetIndex = stream.readShort();
      this.index = stream.readShort();
      this.flagValue = stream.readByte();
   }

   @Override
   protected void applyEffect(GameActor actor, GameActor target) {
      target.setState(this.index);
      target.setFlag(this.flagValue, false);
   }

   @Override
   public String toString() {
      return super.toString();
   }
}
