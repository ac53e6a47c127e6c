/*
 * Ties a composite condition to the engine's game load type. matches compares
 * Platform.getGameLoadType with the two stored bounds through Collision.inRange, and apply defers
 * entirely to CompositeCondition.
 */
package com.fenrarex.canceled.condition;

import com.fenrarex.canceled.game.script.CompositeCondition;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.engine.util.Collision;

import java.io.DataInputStream;

/**
 * Matches when the engine's game load type lies between minLevel and maxLevel; the actor
 * argument is never consulted.
 */
public class LoadTypeRangeCondition extends CompositeCondition {
   private byte minLevel;
   private byte maxLevel;

   @Override
   public void readFrom(DataInputStream stream) throws Exception {
      // Both bounds are signed bytes, read minimum first; this order must match the data file.
      this.minLevel = stream.readByte();
      this.maxLevel = stream.readByte();
   }

   @Override
   public boolean matches(GameActor actor) {
      // Whether the bounds are inclusive is decided by Collision.inRange. Because they are widened
      // from signed bytes, only -128..127 can serve as bounds.
      return Collision.inRange(Platform.getInstance().getGameLoadType(), this.minLevel, this.maxLevel);
   }

   @Override
   public void apply(GameActor actor) {
      // This only forwards to the base class, so applying behaves exactly as in
      // CompositeCondition.
      super.apply(actor);
   }

   @Override
   public String toString() {
      return super.toString();
   }
}
