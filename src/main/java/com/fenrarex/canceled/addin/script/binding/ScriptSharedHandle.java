/*
 * Implements ImageResource.SharedHandle with no fields of its own, so instances differ only by
 * identity.
 */
package com.fenrarex.canceled.addin.script.binding;

import com.fenrarex.canceled.addin.script.EventHost;
import com.fenrarex.engine.graphics.image.ImageResource;

/**
 * The handle under which scripts share one loaded image, named after the sharing key.
 */
public class ScriptSharedHandle implements ImageResource.SharedHandle {
    public ScriptSharedHandle(EventHost host, String name) {
    }
}
