/*
 * Untargeted skill action that reads one byte and, when run, passes it to the platform singleton's
 * setFps. prepare adds nothing beyond the superclass.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.game.script.SkillAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

import java.io.DataInputStream;

public class SetFpsAction extends SkillAction implements DataLoadable {
   private byte fps;

   @Override
   public void readFrom(DataInputStream stream) throws Exception {
      this.fps = stream.readByte();
   }

   @Override
   public void prepare(GameActor actor) {
      super.prepare(actor);
   }

   @Override
   public int run(GameActor actor) {
      Platform.getInstance().setFps(this.fps);
      // run always returns 0; unlike the targeted effects, it touches no actor.
      return 0;
   }

   @Override
   public String toString() {
      return super.toString();
   }
}
