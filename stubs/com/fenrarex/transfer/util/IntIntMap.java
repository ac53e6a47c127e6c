/*
 * Stand-in for IntIntMap of the maker's framework library (outside the engine): a map from int
 * keys to int values. Written from its callers, which read -1 as "no value".
 */
package com.fenrarex.transfer.util;

import java.util.HashMap;

public class IntIntMap {
    private final HashMap<Integer, Integer> map = new HashMap<>();

    public void put(int key, int value) {
        map.put(key, value);
    }

    /** The value under key, or -1. */
    public int get(int key) {
        return get(key, -1);
    }

    public int get(int key, int defaultValue) {
        Integer v = map.get(key);
        return v == null ? defaultValue : v;
    }

    public void remove(int key) {
        map.remove(key);
    }

    public void clear() {
        map.clear();
    }
}
