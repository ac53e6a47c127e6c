// Stand-in for the host platform's font table: one shared Font per font id.
package com.fenrarex.transfer.media;

import java.util.HashMap;
import java.util.Map;

public final class Fonts {
    private static final Map<Integer, Font> FONTS = new HashMap<>();

    private Fonts() {}

    public static synchronized Font get(int id) {
        return FONTS.computeIfAbsent(id, k -> new Font());
    }
}
