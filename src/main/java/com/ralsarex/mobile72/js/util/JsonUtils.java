package com.ralsarex.mobile72.js.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class JsonUtils {

    /**
     * One Gson serves all calls; Gson instances may be shared between threads.
     */
    private static final Gson gson = new Gson();

    /** json read as the type token names; null for null or unreadable json. */
    public static <T> T fromJson(String json, TypeToken<T> token) {
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, token);
        } catch (JsonParseException e) {
            // Malformed text also lands here, since JsonSyntaxException extends
            // JsonParseException.
            return null;
        }
    }

    public static String toJson(Object obj, Type type) {
        return gson.toJson(obj, type);
    }
}
