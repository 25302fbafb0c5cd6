package com.sydato.android.controller.analytics;

/**
 * An analytics service: events, and super properties sent with every later event.
 */
public interface AnalyticsTracker {
    void track(TrackerEvent event);

    void registerSuperProperty(String key, Object value);

    /**
     * Keeps an existing value.
     */
    void registerSuperPropertyOnce(String key, Object value);
}
