package com.sydato.android.render;

import java.util.HashMap;
import java.util.Map;

/**
 * One lazily built value per key; clear(key) drops it so the next get(key) builds a fresh one.
 */
public abstract class ScopedLazy<T, K> {

    private final Map<K, T> values = new HashMap<>();

    protected abstract T create(K key);

    public synchronized T get(K key) {
        T value = values.get(key);
        if (value == null) {
            value = create(key);
            values.put(key, value);
        }
        return value;
    }

    public synchronized void clear(K key) {
        values.remove(key);
    }
}
