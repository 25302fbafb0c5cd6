/*
 * Holds the session token in a private SharedPreferences file, with one instance per application
 * context. Every read goes to preferences, so no cached copy can go stale. Being logged in means
 * only that the token key exists.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The session token ("gbst") of the signed-in user, kept in SharedPreferences. Null when logged
 * out.
 */
public class SessionState {

    private static final String PREFS = "session_state";
    private static final String KEY = "gbst";

    private static SessionState instance;

    private final Context context;
    private final SharedPreferences preferences;

    public static synchronized SessionState getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Replacing the instance loses nothing, because the state lives in preferences.
        if (instance == null || instance.context != app) {
            instance = new SessionState(app);
        }
        return instance;
    }

    private SessionState(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getData() {
        return preferences.getString(KEY, null);
    }

    /**
     * Stores the token; null clears it.
     */
    public void setData(String token) {
        if (token == null) {
            // Removing the key, rather than storing a value, makes getData fall back to its null
            // default.
            preferences.edit().remove(KEY).apply();
        } else {
            preferences.edit().putString(KEY, token).apply();
        }
    }

    public boolean isUserLoggedIn() {
        return getData() != null;
    }
}
