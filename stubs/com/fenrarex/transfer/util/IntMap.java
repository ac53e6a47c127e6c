/*
 * Stand-in for IntMap of the maker's framework library (outside the engine): a map from int keys
 * to objects. Written from its callers.
 */
package com.fenrarex.transfer.util;

import java.util.HashMap;

public class IntMap<V> {
    private final HashMap<Integer, V> map = new HashMap<>();

    public void put(int key, V value) {
        map.put(key, value);
    }

    /** The value under key, or null. */
    public V get(int key) {
        return map.get(key);
    }

    public void clear() {
        map.clear();
    }
}
