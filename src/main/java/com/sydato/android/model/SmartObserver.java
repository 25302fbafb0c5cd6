package com.sydato.android.model;

/**
 * Told the new value of an observed state; null is a legal value (e.g. logged out).
 */
public interface SmartObserver<T> {
    void update(T data);
}
