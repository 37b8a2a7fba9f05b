/*
 * Converts objects to and from JSON through one shared Gson instance.
 */
package com.obmenia.sdk.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson mapping; JSON keys are the field names.
 */
public class JsonUtils {
    /**
     * A Gson instance is thread-safe, so one static copy serves all callers.
     */
    private static final Gson GSON = new Gson();

    /** May throw on malformed JSON. */
    public static Object fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
