// Stand-in for the host platform's image loader: reads an image of the game folder with javax.imageio.
package com.fenrarex.transfer.device;

import com.fenrarex.transfer.graphics.ImageSheet;
import com.fenrarex.transfer.platform.ResourceLoader;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

public final class ImageLoader {
    private ImageLoader() {}

    public static ImageSheet load(String path) throws IOException {
        try (InputStream in = ResourceLoader.open(path)) {
            BufferedImage image = ImageIO.read(in);
            if (image == null) throw new IOException("not an image: " + path);
            return new ImageSheet(image);
        }
    }
}
