/*
 * Shows the condition value as digit text in its DisplayElement at a digit index, which
 * ActorBindingGroup can change later through setDigitalIndex without re-registering.
 */
package com.fenrarex.canceled.zka.binding.trigger;

import com.fenrarex.ui.control.DisplayElement;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

public class DigitalTextBinding extends Binding {

	private short digitalIndex;

    public DigitalTextBinding(DisplayElement control, short digitalIndex) {
        super(control);
		this.digitalIndex = digitalIndex;
    }

	public void setDigitalIndex(short digitalIndex)
	{
		this.digitalIndex = digitalIndex;
	}

	@Override
    public void update(GameActor actor, byte kind, int param) {
        DisplayElement control = getDisplay();
        // A null control makes update do nothing.
        if (control != null) {
            control.setDigitalText(readValue(actor,kind,param), digitalIndex);
        }
    }
}
