// Stand-in for the host platform's paint: the text size and scale Canvas.drawText uses once set.
package com.fenrarex.transfer.platform;

import com.fenrarex.transfer.media.Font;

public class Paint {
    private final Font font = new Font();

    public void setTextSize(int size) {
        font.setSize(size);
    }

    public void setScale(float sx, float sy) {
        font.setScale(sx, sy);
    }

    public Font getFont() {
        return font;
    }
}
