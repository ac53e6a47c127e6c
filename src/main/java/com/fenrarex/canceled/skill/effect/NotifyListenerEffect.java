/*
 * Reads only a target selector from the stream. When applied, it asks the resolved target to
 * notify its listener.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

public class NotifyListenerEffect extends TargetedAction implements DataLoadable {
   @Override
   public void readFrom(DataInputStream stream) throws Exception {
      // This one short is the whole record.
      this.targetIndex = stream.readShort();
   }

   /**
    * The target's own handler is run with the target itself. The acting actor is not passed on.
    */
   @Override
   protected void applyEffect(GameActor actor, GameActor target) {
      target.notifyListener();
   }

   @Override
   public String toString() {
      return super.toString();
   }
}
