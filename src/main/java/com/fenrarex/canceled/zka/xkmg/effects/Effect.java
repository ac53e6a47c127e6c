/*
 * Reads a count-prefixed list of effects from a stream. For each entry a one-byte tag from 0 to 4
 * picks the concrete effect class, and that instance then reads its own fields from the same
 * stream, so the data must hold each tag directly before that effect's fields. Callers later run
 * each effect through apply with a source, an attribute source and a target.
 */
package com.fenrarex.canceled.zka.xkmg.effects;

import com.fenrarex.canceled.zka.xkmg.unit.AttributeSource;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.core.model.EffectBase;

import java.io.DataInputStream;

public abstract class Effect extends EffectBase {

    public static Effect[] readAll(DataInputStream stream) throws Exception {
        int num = stream.readInt();
        if (num > 0) {
            Effect[] effects = new Effect[num];
            for (int i = 0; i < num; i++) {
                switch (stream.readByte()) {
                    case 0:
                        effects[i] = new ConditionalEffect();
                        break;
                    case 1:
                        effects[i] = new AddBuffEffect();
                        break;
                    case 2:
                        effects[i] = new RemoveBuffEffect();
                        break;
                    case 3:
                        effects[i] = new AddSkillEffect();
                        break;
                    case 4:
                        effects[i] = new RemoveSkillsEffect();
                        break;
                }
                effects[i].read(stream);
            }
            return effects;
        }
        // A count of zero or less yields null, not an empty array, so callers must check for null.
        return null;
    }

    public abstract void apply(GameActor source, AttributeSource attributes, GameActor target);
}
