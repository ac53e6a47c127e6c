/*
 * Moves the target along the platform's rotation angle. It splits the step length in baseInfo 15
 * into x and y parts with cos and sin, then makes two moves, horizontal first and vertical second.
 * Each move sets the distance with setEcc and a direction code in baseInfo 16.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

public class ScatterEffect extends TargetedAction implements DataLoadable {
   @Override
   public void readFrom(DataInputStream stream) throws Exception {
      this.targetIndex = stream.readShort();
   }

   @Override
   protected void applyEffect(GameActor actor, GameActor target) {
      double radians = Platform.getInstance().getRotationRadians();
      // A rotation of exactly -1.0 skips the movement entirely.
      if (radians != -1.0) {
         double stepLength = target.baseInfo[15];
         int x = (int)(stepLength * Math.cos(radians));
         int y = (int)(stepLength * Math.sin(radians));
         target.setEcc((short)Math.abs(x));
         // A positive x gives direction 3, otherwise 2. Zero counts as non-positive, so step 10 at
         // angle 0 moves 10 with code 3, then 0 with code 0.
         target.baseInfo[16] = (short)(x > 0 ? 3 : 2);
         target.move();
         target.setEcc((short)Math.abs(y));
         // A positive y gives direction 1, otherwise 0. The distance is always the absolute value,
         // truncated toward zero by the int cast.
         target.baseInfo[16] = (short)(y > 0 ? 1 : 0);
         target.move();
      }
   }

   @Override
   public String toString() {
      return super.toString();
   }
}
