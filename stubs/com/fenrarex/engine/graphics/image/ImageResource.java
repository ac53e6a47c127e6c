/*
 * Stand-in for ImageResource of the maker's framework library (outside the engine): a loaded image
 * held until it is released. Written from its callers.
 */
package com.fenrarex.engine.graphics.image;

public class ImageResource {
    /** A handle under which several scripts share one loaded image. */
    public interface SharedHandle {
    }

    private Object image;

    public ImageResource(Object image) {
        this.image = image;
    }

    public Object getImage() {
        return image;
    }

    public void release() {
        image = null;
    }
}
