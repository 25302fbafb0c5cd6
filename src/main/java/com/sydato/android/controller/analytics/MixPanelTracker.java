package com.sydato.android.controller.analytics;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.sydato.android.R;
import com.sydato.android.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class MixPanelTracker implements AnalyticsTracker {
    private final MixpanelAPI mixpanel;

    public MixPanelTracker(Context context) {
        mixpanel = MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_token));
    }

    @Override
    public void track(TrackerEvent event) {
        mixpanel.track(event.getName(), toJson(event.getProperties()));
    }

    @Override
    public void registerSuperProperty(String key, Object value) {
        mixpanel.registerSuperProperties(toJson(key, value));
    }

    @Override
    public void registerSuperPropertyOnce(String key, Object value) {
        mixpanel.registerSuperPropertiesOnce(toJson(key, value));
    }

    private static JSONObject toJson(String key, Object value) {
        JSONObject json = new JSONObject();
        put(json, key, value);
        return json;
    }

    private static JSONObject toJson(Map<String, Object> properties) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            put(json, entry.getKey(), entry.getValue());
        }
        return json;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            LogUtil.e("MixPanelTracker", e);
        }
    }
}
