package com.fenrarex.canceled.effects;

import com.fenrarex.canceled.map.WipeTransition;
import com.fenrarex.transfer.graphics.Canvas;

public class ControlPanel extends BaseAction {
  private WipeTransition control;
 
  public void bind(WipeTransition wt, byte akindof, short time,
      short prio) {
    // Must be bound before onEnter, onTick or render are called.
    control = wt;
    control.setParams(akindof, time, prio);
  }
  
  @Override
  public void onEnter() {
    super.onEnter();
    control.startTransition();
  }
  @Override
  public void onTick() {
    // The base tick runs only on ticks where stepTransition returns false.
    if(!control.stepTransition()) super.onTick();
  }
  @Override
  public void render(Canvas g) {
    control.render(g);
  }
}
