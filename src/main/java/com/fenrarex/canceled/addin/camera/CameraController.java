/*
 * Reads the particle definition file once at load, then publishes itself to linked addins whether
 * or not the read succeeded. Particle effects come from that library on request. Images and whole
 * data files are read by name from the one resource folder that path builds.
 */
package com.fenrarex.canceled.addin.camera;

import com.fenrarex.canceled.addin.Addin;
import com.fenrarex.canceled.platform.GameEngine;
import com.fenrarex.engine.graphics.image.ImageResource;
import com.fenrarex.graphics.particle.system.ParticleEffect;
import com.fenrarex.graphics.particle.system.ParticleLibrary;
import com.fenrarex.transfer.device.ImageLoader;
import com.fenrarex.transfer.platform.ResourceLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Addin 12, the resource manager: the particle effect definitions (read at bind; actors and the
 * skill effects create their particles from them) and the images and data files of the UI folder
 * by name (UiAddin). Handed to the world and the UI when bound.
 */
public class CameraController extends Addin {
    private ParticleLibrary particles = new ParticleLibrary();

    @Override
    public void load(GameEngine engine) {
        String path = ResourceLoader.appendParticlePath(new StringBuilder()).toString();
        try {
            // If opening or reading fails, the exception is printed and load still goes on to
            // publish.
            DataInputStream in = new DataInputStream(ResourceLoader.open(path));
            particles.load(in);
            in.close();
        } catch (Exception e) {
            // Without the file there are no particle definitions, and create gives null.
            e.printStackTrace();
        }
        // Publishing comes after the read, so a receiver that uses the library at once already
        // sees the definitions.
        super.register(this);
    }

    public ParticleLibrary getParticleLibrary() {
        return particles;
    }

    /** A new particle effect of definition id, or null. */
    public ParticleEffect create(int id) {
        return particles.create(id);
    }

    public ParticleEffect find(int id) {
        return particles.find(id);
    }

    /**
     * Gives the same result as create(id); the short id widens to int.
     */
    public ParticleEffect getData(short id) {
        return particles.create(id);
    }

    private static String path(String name) {
        return ResourceLoader.appendFilePath(ResourceLoader.appendPath(new StringBuilder(), (byte) 7), name).toString();
    }

    /** null when the image cannot be read. */
    public ImageResource loadImage(String name) {
        try {
            return new ImageResource(ImageLoader.load(path(name)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The whole file, or null when it cannot be read. */
    public byte[] loadData(String name) {
        try {
            InputStream in = ResourceLoader.open(path(name));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which stops the loop, and each read copies
            // at most 4096 bytes. A 10000-byte file therefore takes at least three reads, for
            // example 4096, 4096 and 1808.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            // Any read failure gives null, never a partial array.
            e.printStackTrace();
            return null;
        }
    }
}
