package com.fenrarex.canceled.projectile;

import com.fenrarex.canceled.event2.EventOperations;
import com.fenrarex.canceled.game.data.PropertyTable;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.engine.data.DataLoadable;

import java.io.DataInputStream;
import java.util.Iterator;

public class ChildSpawner implements DataLoadable {
   private short flags;
   private short childType;
   private short frameIndex;
   private short groupIndex;
   private EffectManager owner;

   public ChildSpawner(EffectManager owner) {
      this.owner = owner;
   }

   @Override
   public void readFrom(DataInputStream stream) throws Exception {
      this.flags = stream.readShort();
      // The group is read before the frame; this order must match the data file.
      this.groupIndex = stream.readShort();
      this.frameIndex = stream.readShort();
      // stored one-based; -1 afterwards means there is no child
      this.childType = (short)(stream.readShort() - 1);
   }

   public void spawn(GameActor actor, int x, int y, byte direction, short scale, short rotation, boolean useEffect, int priority, PropertyTable table, short time, boolean doubleMode) {
      // The child is the first stage object whose baseInfo[10] equals childType; it stays null
      // when there is no child or no match.
      GameActor child = this.childType != -1 ? this.findChild(actor, this.childType) : null;
      // Bits 1 and 2 of flags set the direction and friendly-damage flags. deathResistance is
      // always true, so x and y are used as absolute coordinates and the call always returns 0.
      this.owner.playGroup(
         this.groupIndex,
         this.frameIndex,
         x,
         y,
         actor,
         child,
         direction,
         scale,
         rotation,
         EventOperations.testBits(this.flags, 1),
         EventOperations.testBits(this.flags, 2),
         false,
         false,
         false,
         false,
         false,
         false,
         false,
         false,
         false,
         false,
         false,
         false,
         true,
         useEffect,
         priority,
         table,
         time,
         doubleMode
      );
   }

   /**
    * Linear scan of every stage object; the first match wins, and null is returned when none
    * matches.
    */
   private GameActor findChild(GameActor parent, short actorId) {
      Iterator<GameActor> iterator = parent.getStage().getObjects().iterator();

      while (iterator.hasNext()) {
         GameActor candidate = iterator.next();
         if (candidate.baseInfo[10] == actorId) {
            return candidate;
         }
      }

      return null;
   }
}
