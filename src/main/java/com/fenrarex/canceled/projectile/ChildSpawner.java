package com.fenrarex.canceled.projectile;

import com.fenrarex.canceled.event2.EventOperations;
import com.fenrarex.canceled.game.data.PropertyTable;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.engine.data.DataLoadable;

import java.io.DataInputStream;
import java.util.Iterator;

public class ChildSpawner implements DataLoadable {
   private short childSpriteId;
   private short childIndex;
   private short offsetX;
   private short offsetY;
   private EffectManager owner;

   public ChildSpawner(EffectManager owner) {
      this.owner = owner;
   }

   @Override
   public void readFrom(DataInputStream stream) throws Exception {
      this.childSpriteId = stream.readShort();
      // Y is read before X; this order must match the data file.
      this.offsetY = stream.readShort();
      this.offsetX = stream.readShort();
      // stored one-based; -1 afterwards means there is no child
      this.childIndex = (short)(stream.readShort() - 1);
   }

   public void spawn(GameActor actor, int offsetx, int offsety, byte direction, short scale, short rotation, boolean useEffect, int priority, PropertyTable table, short time, boolean doubleMode) {
      // The child is the first stage object whose baseInfo[10] equals childIndex; it stays null
      // when there is no child or no match.
      GameActor child = this.childIndex != -1 ? this.findChild(actor, this.childIndex) : null;
      // The stored offsetY is passed as the group index and offsetX as the frame index. Bits 1 and
      // 2 of childSpriteId set the direction and friendly-damage flags. deathResistance is always
      // true, so offsetx and offsety are used as absolute coordinates and the call always returns
      // 0.
      this.owner.playGroup(
         this.offsetY,
         this.offsetX,
         offsetx,
         offsety,
         actor,
         child,
         direction,
         scale,
         rotation,
         EventOperations.testBits(this.childSpriteId, 1),
         EventOperations.testBits(this.childSpriteId, 2),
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
