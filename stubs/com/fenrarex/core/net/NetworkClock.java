// Stand-in for the framework's network time source; the host has no time server, so the local
// clock is the network clock.
package com.fenrarex.core.net;

public final class NetworkClock {
    private NetworkClock() {}

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
