/*
 * Represents one track of a pack, read from its own resource: either a sequence track holding
 * FrameSequences of ActionCommand frames, or an image track wrapping an AnimatedImage. Instances
 * come only from load, which reads the stream into a fresh instance and closes the stream. Several
 * getters return the same field under different names. AnimationPack.collectIndices uses the
 * looping and active flags to decide which tables and sounds stay loaded.
 */
package com.fenrarex.canceled.animation;

import com.fenrarex.transfer.graphics.AnimatedImage;
import com.fenrarex.transfer.platform.ResourceLoader;

import java.io.DataInputStream;
import java.io.InputStream;

public class AnimationTrack extends PackBoundBase {
    private byte kind;
    private FrameSequence[] children;
    private AnimatedImage image;
    private boolean looping;
    private boolean active;

    /**
     * Both flags default to true; image tracks never read them, so they stay true for that kind.
     */
    private AnimationTrack() {
        looping = true;
        active = true;
    }

    /**
     * Gives the image's frame count or the number of sequences; an unknown kind byte returns 0.
     */
    public int getCount() {
        switch (kind) {
            case KIND_IMAGE:
                return image.getFrameCount();
            case KIND_SEQUENCE:
                return children.length;
            default:
                return 0;
        }
    }

    public boolean isLooping() {
        return looping;
    }

    public boolean isActive() {
        return active;
    }


    /**
     * An unknown kind counts as empty, and after dispose both kinds report empty, which isReleased
     * relies on.
     */
    public boolean isEmpty() {
        switch (kind) {
            case KIND_IMAGE:
                return image == null;
            case KIND_SEQUENCE:
                return children == null;
            default:
                return true;
        }
    }

    public FrameSequence[] getChildren() {
        return children;
    }

    public AnimatedImage getImage() {
        return image;
    }

    public byte getKind() {
        return kind;
    }

    public byte getType() {
        return kind;
    }

    public FrameSequence[] getSequences() {
        return children;
    }

    public int getSequenceCount() {
        return children.length;
    }

    public AnimatedImage getResource() {
        return image;
    }

    public boolean isReleased() {
        return isEmpty();
    }

    public Object getItem(int index) {
        switch (kind) {
            case KIND_IMAGE:
                return image.getFrame(index);
            case KIND_SEQUENCE:
                return children[index];
            default:
                return null;
        }
    }

    @Override
    public void dispose() {
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                children[i].dispose();
            }
            children = null;
        }

        if (image != null) {
            image.dispose();
            image = null;
        }
    }

    /**
     * The stream holds a kind byte, then for a sequence the looping and active booleans, a short
     * sequence count and each sequence in turn; for an image it holds a UTF path and a float
     * scale. Any other kind reads nothing more and leaves the track empty.
     */
    protected AnimationTrack read(DataInputStream in, AnimationPack pack) throws Exception {
        setPack(pack);
        kind = in.readByte();

        switch (kind) {
            case KIND_SEQUENCE:
                looping = in.readBoolean();
                active = in.readBoolean();

                short size = in.readShort();
                children = new FrameSequence[size];

                // Each sequence reads its own frames from the same stream, so the sequences must
                // follow one another directly.
                for (int i = 0; i < size; i++) {
                    FrameSequence frame = new FrameSequence(this);
                    children[i] = frame.read(in, pack);
                }
                break;
            case KIND_IMAGE:
                String path = in.readUTF();
                float scale = in.readFloat();
                image = new AnimatedImage(path, scale);
                break;
        }

        return this;
    }

    public static AnimationTrack load(String path, AnimationPack pack) throws Exception {
        InputStream in = ResourceLoader.open(path);
        DataInputStream dis = new DataInputStream(in);
        AnimationTrack ret = new AnimationTrack();
        try {
            ret.read(dis, pack);
        } finally {
            dis.close();
        }
        return ret;
    }

    /**
     * Kind bytes stored in track resources and matched by AnimationPlayer.
     */
    public static final byte KIND_SEQUENCE = 0;
    public static final byte KIND_IMAGE = 1;
}
