/*
 * Runs a WipeTransition as an action. bind sets the transition up, and onEnter runs the base entry
 * before starting it. render draws only the transition and never calls super.render.
 */
package com.fenrarex.canceled.effects;

import com.fenrarex.canceled.map.WipeTransition;
import com.fenrarex.transfer.graphics.Canvas;

public class TransitionAction extends BaseAction {
  private WipeTransition transition;
 
  public void bind(WipeTransition transition, byte mode, short speed,
      short duration) {
    // Must be bound before onEnter, onTick or render are called.
    this.transition = transition;
    // setParams is applied to the new transition at once, so a later bind replaces both the object
    // and its settings.
    this.transition.setParams(mode, speed, duration);
  }
  
  @Override
  public void onEnter() {
    super.onEnter();
    transition.startTransition();
  }
  @Override
  public void onTick() {
    // The base tick runs only on ticks where stepTransition returns false.
    if(!transition.stepTransition()) super.onTick();
  }
  @Override
  public void render(Canvas g) {
    transition.render(g);
  }
}
