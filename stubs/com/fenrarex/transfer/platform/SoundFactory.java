// Stand-in for the host platform's sound factory: a sound player for the path in the builder.
package com.fenrarex.transfer.platform;

public final class SoundFactory {
    private SoundFactory() {}

    public static SoundPlayer create(StringBuilder path) {
        return new SoundPlayer(path.toString());
    }
}
