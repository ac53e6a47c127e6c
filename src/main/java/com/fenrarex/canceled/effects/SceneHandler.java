/*
 * An abstract Updatable that gives subclasses enter, tick and exit hooks. Its only concrete
 * behaviour is storing an owner map and drawing by handing the canvas to that map.
 */
package com.fenrarex.canceled.effects;

import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.core.lifecycle.Updatable;
import com.fenrarex.transfer.graphics.Canvas;

public abstract class SceneHandler implements Updatable {

  public abstract void onEnter();
   protected LevelMap owner;
  /**
   * Must be set before render, which delegates entirely to the owner map.
   */
  public void setOwner(LevelMap m){
    owner=  m;
  }
  public void render(Canvas g) {
   owner.render(g);
  }
  public abstract void onExit();
  public abstract void onTick();
}
