/*
 * Holds string properties in one shared concurrent map. add stores only non-null pairs, update
 * stores or removes a key by its value, and the static contains checks the singleton's map.
 */
package com.galnotra.sdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Named properties that the game sets in the SDK process.
 */
public class PropertyManager {
    public static final PropertyManager INSTANCE = new PropertyManager();

    public final Map<String, String> properties = new ConcurrentHashMap<>();

    public static PropertyManager getInstance() {
        return INSTANCE;
    }

    public static boolean contains(String key) {
        // ConcurrentHashMap rejects null keys, so a null key returns false here instead of
        // throwing.
        return key != null && INSTANCE.properties.containsKey(key);
    }

    public void add(String key, String value) {
        if (key != null && value != null) {
            properties.put(key, value);
        }
    }

    public void update(String key, String value) {
        // A null value removes the key, because ConcurrentHashMap cannot store null values.
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }
}
