package com.sydato.android.controller.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named analytics event with its properties; built by TrackerEventBuilder.
 */
public class TrackerEvent {
    private final String name;
    private final Map<String, Object> properties = new LinkedHashMap<>();

    TrackerEvent(String name, Map<String, Object> properties) {
        this.name = name;
        this.properties.putAll(properties);
    }

    public TrackerEvent addProperty(String key, Object value) {
        properties.put(key, value);
        return this;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
