// Stand-in for the host platform's ticker factory.
package com.fenrarex.transfer.timing;

public final class TickerFactory {
    private TickerFactory() {}

    public static Ticker create() {
        return new Ticker();
    }
}
