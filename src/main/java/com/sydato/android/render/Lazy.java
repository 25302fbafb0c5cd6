package com.sydato.android.render;

/**
 * A value built on first get() and shared afterwards.
 */
public abstract class Lazy<T> {

    private T value;
    private boolean created;

    protected abstract T create();

    public synchronized T get() {
        if (!created) {
            value = create();
            created = true;
        }
        return value;
    }
}
