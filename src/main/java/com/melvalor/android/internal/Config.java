package com.melvalor.android.internal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK's settings, made from a JSON object of settings and an int of flags
 */
class Config {

    // Sender appends protocol and port to every default URL, so these always have a value
    private static final Map<String, Object> DEFAULTS = new HashMap<>();
    static {
        DEFAULTS.put("protocol", "https");
        DEFAULTS.put("port", 443);
    }

    private final JSONObject settings;
    private final int flags;

    Config(JSONObject settings, int flags) {
        this.settings = settings;
        this.flags = flags;
    }

    /**
     * @return the setting when it is of the given type, else null; the flag is unused here
     */
    Object getValue(Class<?> type, String key, boolean flag) {
        // An explicit JSON null is JSONObject.NULL, not null. It gets no default and fails every
        // type check below.
        Object value = settings.opt(key);
        if (value == null) {
            value = DEFAULTS.get(key);
        }
        // A value of the wrong type gives null, not the default. For example, "port":"8080" asked
        // for as Number gives null.
        return type.isInstance(value) ? value : null;
    }

    /**
     * @return a numeric setting as a Double, else null
     */
    Double getDouble(String key) {
        // getValue returns only a Number or null, so this cast cannot fail.
        Number value = (Number) getValue(Number.class, key, false);
        return value == null ? null : value.doubleValue();
    }

    boolean hasFlag(int flag) {
        // True when any bit of the flag argument is set.
        return (flags & flag) != 0;
    }
}
