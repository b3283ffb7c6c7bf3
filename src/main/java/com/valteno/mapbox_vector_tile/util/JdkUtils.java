/*
 * Static replacements for two JDK conveniences: putIfAbsent writes only when the key currently
 * maps to null, and requireNonNull throws on null.
 */
package com.valteno.mapbox_vector_tile.util;

import java.util.Map;

public final class JdkUtils {

    private JdkUtils() {
        // hiding default constructor
    }

    public static <K, V> V putIfAbsent(Map<K, V> map, K key, V value) {
        // A key mapped to null counts as absent and is overwritten.
        V curValue = map.get(key);
        if (curValue == null) {
            curValue = map.put(key, value);
        }
        return curValue;
    }

    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }
}
