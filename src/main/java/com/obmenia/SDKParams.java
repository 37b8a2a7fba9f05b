/*
 * Read-only lookup over a configuration map. A null map becomes an empty one, so lookups never run
 * against a null map.
 */
package com.obmenia;

import java.util.HashMap;
import java.util.Map;

/**
 * Key/value view of assets/be_developer_config.properties.
 */
public class SDKParams {
    private Map<String, String> configs;

    public SDKParams(Map<String, String> configMap) {
        configs = configMap == null ? new HashMap<String, String>() : configMap;
    }

    /** null when the key is absent */
    public String getString(String key) {
        return configs.get(key);
    }

    /** 0 when the key is absent or not a number */
    public float getFloat(String key) {
        try {
            // A missing key gives null, and calling trim on it throws. The catch turns that, and a
            // NumberFormatException, into 0; for example " 1.5 " gives 1.5.
            return Float.parseFloat(configs.get(key).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Request time in Unix seconds. */
    public static long getCurrentTime() {
        return System.currentTimeMillis() / 1000;
    }
}
