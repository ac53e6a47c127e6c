/*
 * Splits addin setup into creation and wiring. getAddins and setAddins only delegate to
 * createAddins and wireAddins, so every getAddins call runs createAddins again.
 */
package com.fenrarex.canceled.addin;

/**
 * Makes the engine's addins and links them. The engine takes the addins with getAddins and hands
 * them back to setAddins to be linked.
 */
public interface AddinContainer {
    Addin[] createAddins();

    void wireAddins(Addin[] addins);

    void release();

    default Addin[] getAddins() {
        return createAddins();
    }

    default void setAddins(Addin[] addins) {
        wireAddins(addins);
    }
}
