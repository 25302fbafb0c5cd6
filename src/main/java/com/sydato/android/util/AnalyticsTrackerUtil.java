/*
 * Forwards super properties and events to the tracker AnalyticsTrackerFactory currently holds, and
 * drops them when it holds none. Events can also be queued until a sign-in. The first enqueue
 * registers one observer on CurrentUserState for the process, and each update with a non-null user
 * flushes the queue. The queue is guarded by the class lock. A flush copies and empties the queue
 * under that lock before tracking, so an event enqueued during a flush waits for the next sign-in.
 */
package com.sydato.android.util;

import android.content.Context;
import android.provider.Settings;

import com.sydato.android.CurrentUser;
import com.sydato.android.app.GuidebookApplication;
import com.sydato.android.controller.analytics.AnalyticsTracker;
import com.sydato.android.controller.analytics.AnalyticsTrackerFactory;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.model.SmartObserver;
import com.sydato.android.persistence.CurrentUserState;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends analytics through the tracker installed in AnalyticsTrackerFactory; does nothing before
 * one is installed.
 */
public class AnalyticsTrackerUtil {
    /**
     * Guarded by the class lock; filled by enqueueTrackingEvent and emptied by trackPendingEvents.
     */
    private static final List<TrackerEvent> pendingEvents = new ArrayList<>();
    private static SmartObserver<CurrentUser> loginObserver;

    public static void setDeviceIdProperty(Context context) {
        registerPersistentProperty("device_id",
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static void registerPersistentPropertyOnce(String key, Object value) {
        AnalyticsTracker tracker = AnalyticsTrackerFactory.getInstance().getTracker();
        if (tracker != null) {
            tracker.registerSuperPropertyOnce(key, value);
        }
    }

    public static void registerPersistentProperty(String key, Object value) {
        AnalyticsTracker tracker = AnalyticsTrackerFactory.getInstance().getTracker();
        if (tracker != null) {
            tracker.registerSuperProperty(key, value);
        }
    }

    public static void trackEvent(TrackerEvent event) {
        AnalyticsTracker tracker = AnalyticsTrackerFactory.getInstance().getTracker();
        if (tracker != null) {
            tracker.track(event);
        }
    }

    /**
     * Holds the event until CurrentUserState next reports a signed-in user, then tracks it (for
     * events of a login that a prompt asked for).
     */
    public static synchronized void enqueueTrackingEvent(TrackerEvent event) {
        pendingEvents.add(event);
        // The observer is registered once and never removed, so it runs on every later user
        // change. A flush with an empty queue tracks nothing.
        if (loginObserver == null) {
            loginObserver = new SmartObserver<CurrentUser>() {
                @Override
                public void update(CurrentUser user) {
                    // A sign-out (null user) leaves queued events waiting.
                    if (user != null) {
                        trackPendingEvents();
                    }
                }
            };
            // The application instance is used, so this resolves to the same CurrentUserState that
            // other callers get through their application context.
            CurrentUserState.getInstance(GuidebookApplication.INSTANCE).addObserver(loginObserver);
        }
    }

    private static void trackPendingEvents() {
        List<TrackerEvent> events;
        synchronized (AnalyticsTrackerUtil.class) {
            // Copying and clearing under the lock means each event is tracked only once. Tracking
            // happens after the lock is released, so trackEvent never runs while the class lock is
            // held.
            events = new ArrayList<>(pendingEvents);
            pendingEvents.clear();
        }
        for (TrackerEvent event : events) {
            trackEvent(event);
        }
    }
}
