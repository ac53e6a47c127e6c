// Stand-in for the host platform's font factory: the font of a font type is the shared Fonts entry.
package com.fenrarex.transfer.graphics;

import com.fenrarex.transfer.media.Font;
import com.fenrarex.transfer.media.Fonts;

public final class FontFactory {
    private FontFactory() {}

    public static Font getFont(int type) {
        return Fonts.get(type);
    }
}
