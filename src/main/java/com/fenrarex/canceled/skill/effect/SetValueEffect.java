/*
 * Reads a target index, a boolean and an int. When applied, it sets the target's group either to
 * that int or to the value found in the target's customData at that int.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

public class SetValueEffect extends TargetedAction implements DataLoadable {
   private boolean useIndex;
   private int intValue;

   @Override
   public void readFrom(DataInputStream stream) throws Exception {
      this.targetIndex = stream.readShort();
      this.useIndex = stream.readBoolean();
      this.intValue = stream.readInt();
   }

   @Override
   protected void applyEffect(GameActor actor, GameActor target) {
      // Example: useIndex true and intValue 4 give setGroup(customData[4]); useIndex false and
      // intValue 4 give setGroup(4).
      if (this.useIndex) {
         target.setGroup(target.customData[this.intValue]);
      } else {
         target.setGroup(this.intValue);
      }
   }

   @Override
   public String toString() {
      return super.toString();
   }
}
