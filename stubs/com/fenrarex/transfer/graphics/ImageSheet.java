// Stand-in for the host platform's image: an ARGB java.awt.image.BufferedImage.
package com.fenrarex.transfer.graphics;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class ImageSheet {
    private BufferedImage image;

    public ImageSheet(BufferedImage source) {
        if (source.getType() == BufferedImage.TYPE_INT_ARGB) {
            image = source;
        } else {
            image = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.drawImage(source, 0, 0, null);
            g.dispose();
        }
    }

    public BufferedImage getImage() {
        return image;
    }

    public int getWidth() {
        return image == null ? 0 : image.getWidth();
    }

    public int getHeight() {
        return image == null ? 0 : image.getHeight();
    }

    public void dispose() {
        if (image != null) image.flush();
        image = null;
    }
}
