package com.sydato.android.controller.analytics;

/**
 * Holds the tracker installed at app start.
 */
public class AnalyticsTrackerFactory {
    private static final AnalyticsTrackerFactory INSTANCE = new AnalyticsTrackerFactory();

    private volatile AnalyticsTracker tracker;

    public static AnalyticsTrackerFactory getInstance() {
        return INSTANCE;
    }

    public void setTracker(AnalyticsTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * Null until setTracker.
     */
    public AnalyticsTracker getTracker() {
        return tracker;
    }
}
