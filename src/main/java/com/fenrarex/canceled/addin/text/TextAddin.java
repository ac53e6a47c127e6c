/*
 * Loads the text table once when bindEngine runs and then answers every lookup from memory.
 * Numeric ids index an array, and string keys go through a map that falls back to the key. dispose
 * empties both, so later lookups give null and the key itself respectively.
 */
package com.fenrarex.canceled.addin.text;

import com.fenrarex.canceled.addin.Addin;
import com.fenrarex.canceled.platform.GameEngine;
import com.fenrarex.transfer.platform.ResourceLoader;

import java.io.DataInputStream;
import java.util.HashMap;

/**
 * The game's text table, read from "text.dat" in the game folder: int count, then count UTF
 * texts (text id = position); then int count, then count pairs of UTF key and UTF translation.
 * map(id) gives a text by id, map(key) the translation of a key (the key itself when it has none).
 */
public class TextAddin extends Addin {
    /**
     * Starts empty so that map(int) returns null instead of failing before a load or after a
     * failed one.
     */
    private String[] texts = new String[0];
    private HashMap<String, String> translations = new HashMap<String, String>();

    @Override
    public void bindEngine(GameEngine engine) {
        try {
            DataInputStream dis = new DataInputStream(ResourceLoader.open("text.dat"));
            // A negative count makes the array allocation throw, and the catch then reports a
            // failed load.
            texts = new String[dis.readInt()];
            for (int i = 0; i < texts.length; i++) {
                texts[i] = dis.readUTF();
            }
            // Java evaluates the arguments left to right, so the key is read before its
            // translation. A duplicate key keeps the translation read last.
            for (int i = dis.readInt(); i > 0; i--) {
                translations.put(dis.readUTF(), dis.readUTF());
            }
            dis.close();
        } catch (Exception e) {
            // A failure partway through keeps what was read: the texts array may hold null in its
            // later slots.
            System.out.println("text.dat load failed!");
        }
    }

    /** null for an id outside the table */
    public String map(int id) {
        return id >= 0 && id < texts.length ? texts[id] : null;
    }

    public String map(String key) {
        String text = translations.get(key);
        // A missing key returns the key itself, so callers always get a string for a non-null key.
        return text == null ? key : text;
    }

    @Override
    public void dispose() {
        // A fresh empty array rather than null keeps map(int) returning null after dispose.
        texts = new String[0];
        translations.clear();
    }
}
