package com.sydato.android.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The current user's attendance per guide, keyed by guide id as text (e.g. "42" -> true). Kept in
 * SharedPreferences; observers are told on the caller's thread.
 */
public class CurrentUserAttendingEvents {

    private static final String PREFS = "current_user_attending_events";
    private static final String KEY = "data";

    private static CurrentUserAttendingEvents instance;

    private final Context context;
    private final SharedPreferences preferences;
    private final List<SmartObserver<JSONObject>> observers = new CopyOnWriteArrayList<>();
    private JSONObject data;

    public static synchronized CurrentUserAttendingEvents getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new CurrentUserAttendingEvents(app);
        }
        return instance;
    }

    private CurrentUserAttendingEvents(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            data = new JSONObject(preferences.getString(KEY, "{}"));
        } catch (JSONException e) {
            data = new JSONObject();
        }
    }

    public synchronized JSONObject getData() {
        return data;
    }

    public synchronized boolean getAttendance(int guideId) {
        return data.optBoolean(String.valueOf(guideId));
    }

    public void setAttendance(int guideId, boolean attending) {
        synchronized (this) {
            try {
                data.put(String.valueOf(guideId), attending);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            save();
        }
        notifyObservers();
    }

    /**
     * Tells every observer the current data, changed or not.
     */
    public void notifyObservers() {
        JSONObject current = getData();
        for (SmartObserver<JSONObject> observer : observers) {
            observer.update(current);
        }
    }

    public synchronized void clear() {
        data = new JSONObject();
        save();
    }

    public void addObserver(SmartObserver<JSONObject> observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void deleteObserver(SmartObserver<JSONObject> observer) {
        observers.remove(observer);
    }

    private void save() {
        preferences.edit().putString(KEY, data.toString()).apply();
    }
}
