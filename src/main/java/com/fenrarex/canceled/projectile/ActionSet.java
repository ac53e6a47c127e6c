/*
 * Holds one group of frame sets for the effect manager. readFrom reads a 16-bit count, then that
 * many FrameSet records in order, all sharing the same owner, and getFrame returns one of them by
 * index.
 */
package com.fenrarex.canceled.projectile;

import com.fenrarex.core.lifecycle.Updatable;
import com.fenrarex.engine.data.DataLoadable;

import java.io.DataInputStream;

public class ActionSet implements DataLoadable, Updatable {
   private FrameSet[] frames;
   private EffectManager owner;

   public ActionSet(EffectManager owner) {
      this.owner = owner;
   }

   public FrameSet getFrame(int index) {
      return this.frames[index];
   }

   @Override
   public void readFrom(DataInputStream stream) throws Exception {
      // The count is signed, so a negative value in the data makes the array allocation throw.
      short count = stream.readShort();
      this.frames = new FrameSet[count];

      for (int i = 0; i < count; i++) {
         this.frames[i] = new FrameSet(this.owner);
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
