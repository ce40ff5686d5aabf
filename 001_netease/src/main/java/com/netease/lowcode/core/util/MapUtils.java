package com.netease.lowcode.core.util;

import java.util.Map;
import java.util.Objects;

/**
 * Null-safe reads from a map; a null map reads as empty.
 */
public class MapUtils {

    public static <K> Object get(Map<? super K, ?> map, K key) {
        return map == null ? null : map.get(key);
    }

    public static <K> Object getObject(Map<? super K, ?> map, K key, Object defaultValue) {
        Object value = get(map, key);
        return value == null ? defaultValue : value;
    }

    public static <K> String getString(Map<? super K, ?> map, K key) {
        Object value = get(map, key);
        return value == null ? null : value.toString();
    }

    /**
     * Returns the value of a present key, or throws IllegalStateException with the message.
     */
    public static <K, V> V throwIfNotExists(Map<K, V> map, K key, String message) {
        if (map == null || !map.containsKey(key) || Objects.isNull(map.get(key))) {
            throw new IllegalStateException(message);
        }
        return map.get(key);
    }

    private MapUtils() {
    }
}
