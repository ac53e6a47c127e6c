/*
 * Holds the frames that one playGroup call starts together. readFrom reads a 16-bit count and then
 * that many FrameData records, all sharing the owner. EffectManager's playSprites starts one
 * projectile per entry returned by getFrames.
 */
package com.fenrarex.canceled.projectile;

import com.fenrarex.core.lifecycle.Updatable;
import com.fenrarex.engine.data.DataLoadable;

import java.io.DataInputStream;

public class FrameSet implements DataLoadable, Updatable {
   private FrameData[] frames;
   private EffectManager owner;

   public FrameSet(EffectManager owner) {
      this.owner = owner;
   }

   public FrameData[] getFrames() {
      return this.frames;
   }

   @Override
   public void readFrom(DataInputStream stream) throws Exception {
      // A count of 0 gives an empty array, so playing this set starts no projectiles.
      short count = stream.readShort();
      this.frames = new FrameData[count];

      for (int i = 0; i < count; i++) {
         this.frames[i] = new FrameData(this.owner);
         this.frames[i].readFrom(stream);
      }
   }

   @Override
   public void dispose() {
      for (int i = 0; i < this.frames.length; i++) {
         this.frames[i].dispose();
         this.frames[i] = null;
      }

      this.frames = null;
   }
}
