/*
 * Only forwards its name to NamedRecord; options live in the TableEntry subclass.
 */
package com.fenrarex.canceled.game.data;

/**
 * An entry of the game data's tables (GameData.getTables): a name; a table with options is a
 * TableEntry.
 */
public class NamedEntry extends NamedRecord {
    public NamedEntry(String name) {
        super(name);
    }
}
