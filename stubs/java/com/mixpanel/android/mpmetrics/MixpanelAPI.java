// Stand-in for Mixpanel's Android analytics API: one instance per token, keeping tracked events
// (with the super properties merged in) and super properties in memory; sends nothing.
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MixpanelAPI {
    private static final Map<String, MixpanelAPI> instances = new HashMap<>();

    private final JSONObject superProperties = new JSONObject();
    private final List<JSONObject> events = new ArrayList<>();

    /**
     * Ignores the context and keys instances by token alone, whereas Mixpanel's library also keys
     * each instance by the application context.
     */
    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        MixpanelAPI api = instances.get(token);
        if (api == null) {
            api = new MixpanelAPI();
            instances.put(token, api);
        }
        return api;
    }

    public synchronized void track(String eventName, JSONObject properties) {
        try {
            JSONObject merged = new JSONObject(superProperties.toString());
            copy(properties, merged, true);
            events.add(new JSONObject().put("event", eventName).put("properties", merged));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void registerSuperProperties(JSONObject properties) {
        copy(properties, superProperties, true);
    }

    public synchronized void registerSuperPropertiesOnce(JSONObject properties) {
        copy(properties, superProperties, false);
    }

    private static void copy(JSONObject from, JSONObject to, boolean overwrite) {
        if (from == null) {
            return;
        }
        try {
            for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (overwrite || !to.has(key)) {
                    to.put(key, from.get(key));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
