/*
 * Stand-in for the particle library of the maker's framework library (outside the engine): the
 * particle effect definitions by id, read from a stream, and the effects made from them. Written
 * from its callers (GameActor creates effects by id and finds them again to remove them).
 * Stream: short count; per definition short id, short particles, short life (frames), short speed
 * (pixels a frame), int color (ARGB), byte size (pixels), boolean loop.
 */
package com.fenrarex.graphics.particle.system;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;

public class ParticleLibrary {
    private final HashMap<Integer, int[]> definitions = new HashMap<>();
    private final HashMap<Integer, ParticleEffect> created = new HashMap<>();

    public void load(DataInputStream in) throws IOException {
        for (int n = in.readShort(); n > 0; n--) {
            int id = in.readShort();
            definitions.put(id, new int[] {in.readShort(), in.readShort(), in.readShort(), in.readInt(),
                    in.readByte(), in.readBoolean() ? 1 : 0});
        }
    }

    /** A new effect of definition id (null if there is none); find(id) returns it afterwards. */
    public ParticleEffect create(int id) {
        int[] d = definitions.get(id);
        if (d == null) {
            return null;
        }
        ParticleEffect effect = new ParticleEffect(id, d[0], d[1], d[2], d[3], d[4], d[5] != 0);
        created.put(id, effect);
        return effect;
    }

    /** The effect last created for id, or null. */
    public ParticleEffect find(int id) {
        return created.get(id);
    }
}
