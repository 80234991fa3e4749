/*
 * Builds event strings as JSON objects carrying a module tag that init sets once for all later
 * events; until then the tag is empty. buildDeviceEvent starts from the caller's map, so any
 * module or event keys in it are overwritten.
 */
package com.megvii.meglive_sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Builds the JSON events the SDK reports, tagged with the module named by init.
 */
public final class EventTracker {
    private static String module = "";

    private EventTracker() {
    }

    public static void init(String moduleName) {
        module = moduleName;
    }

    public static String buildDeviceEvent(Map<String, Object> params) {
        JSONObject event = new JSONObject(params);
        put(event, "module", module);
        put(event, "event", "device_info");
        return event.toString();
    }

    public static String buildEvent(String name, String bizToken, int code) {
        JSONObject event = new JSONObject();
        put(event, "module", module);
        put(event, "event", name);
        put(event, "biz_token", bizToken);
        put(event, "code", code);
        return event.toString();
    }

    private static void put(JSONObject event, String key, Object value) {
        try {
            event.put(key, value);
        } catch (JSONException e) {
            // The checked JSONException becomes unchecked and carries the failing key, e.g. when a
            // Double value is NaN.
            throw new IllegalArgumentException(key, e);
        }
    }
}
