/*
 * Shows the condition value in its DisplayElement as decimal text; for example, a value of -1 from
 * an unlisted kind is shown as "-1".
 */
package com.fenrarex.canceled.zka.binding.trigger;

import com.fenrarex.ui.control.DisplayElement;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;

public class TextBinding extends Binding {

    public TextBinding(DisplayElement control) {
        super(control);
    }

    @Override
    public void update(GameActor actor, byte kind, int param) {
        DisplayElement control = getDisplay();
        if (control != null) {
            control.setText(String.valueOf(readValue(actor, kind, param)));
        }
    }
}
