/*
 * Loads a target index and an x and y offset. On apply, it releases the target's tile-map
 * occupancy at baseInfo 7 and 8, then places the target at the tile map's current target position
 * plus the offsets.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.canceled.images.TileMap;
import com.fenrarex.canceled.game.script.TargetedAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

public class MoveEffect extends TargetedAction implements DataLoadable {
   private short addX;
   private short addY;

   @Override
   public void readFrom(DataInputStream stream) throws Exception {
      this.targetIndex = stream.readShort();
      this.addX = stream.readShort();
      this.addY = stream.readShort();
   }

   @Override
   protected void applyEffect(GameActor actor, GameActor target) {
      // Clearing is done before setPosition, while baseInfo 7 and 8 still hold the values they had
      // before this effect ran.
      target.getTileMap().clearOccupancy(target.baseInfo[7], target.baseInfo[8]);
      // The sums are cast to short, so they wrap when they go outside the short range.
      target.setPosition((short)(TileMap.getTargetX() + this.addX), (short)(TileMap.getTargetY() + this.addY));
   }

   @Override
   public String toString() {
      return super.toString();
   }
}
