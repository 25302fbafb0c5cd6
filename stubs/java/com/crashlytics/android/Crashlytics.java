// Stand-in for Crashlytics (Fabric's crash-reporting kit): keeps the custom keys that crash reports
// would carry, once Fabric has started the kit; reports nothing.
package com.crashlytics.android;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Crashlytics {
    private static volatile Crashlytics started;

    private final boolean disabled;
    private final Map<String, String> keys = new ConcurrentHashMap<>();

    private Crashlytics(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * Called by Fabric.with.
     */
    public void start() {
        started = this;
    }

    public static void setString(String key, String value) {
        Crashlytics kit = started;
        if (kit == null) {
            Log.w("Crashlytics", "Crashlytics not started; key " + key + " dropped");
        } else if (!kit.disabled) {
            kit.keys.put(key, value == null ? "" : value);
        }
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(disabled);
        }
    }
}
