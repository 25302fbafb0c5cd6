/*
 * Keeps the listeners for attendee refreshes, one shared instance per guide id. Screens add and
 * remove listeners, and RefreshAttendees calls notifyListeners, which delivers update() on the
 * main thread. The instances live in a static map guarded by the class lock in getInstance.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells a guide's attendee screens that its attendees were refreshed.
 */
public class AttendeesState {

    private static final Map<Integer, AttendeesState> INSTANCES = new HashMap<>();
    private static Context instancesContext;

    /**
     * Copy-on-write, so a listener may remove itself during update() without breaking the loop.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public interface Listener {
        void update();
    }

    /**
     * One instance per guide id (and application).
     */
    public static synchronized AttendeesState getInstance(int guideId, Context context) {
        // Falls back to the given context when it has no application context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different application context clears the map, dropping every instance and its
        // listeners.
        if (instancesContext != app) {
            INSTANCES.clear();
            instancesContext = app;
        }
        AttendeesState state = INSTANCES.get(guideId);
        if (state == null) {
            state = new AttendeesState();
            INSTANCES.put(guideId, state);
        }
        return state;
    }

    public void addListener(Listener listener) {
        // Adding the same listener twice registers it only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Calls update() of every listener on the main thread.
     */
    public void notifyListeners() {
        // On the main thread the update runs at once; from any other thread it is posted to the
        // main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            update();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    update();
                }
            });
        }
    }

    private void update() {
        for (Listener listener : listeners) {
            listener.update();
        }
    }
}
