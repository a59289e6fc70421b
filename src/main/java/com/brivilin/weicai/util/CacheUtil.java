/*
 * Reads and writes strings and booleans in one private preferences store named cache. Namespaced
 * keys are joined into the same flat key space, and other objects are stored as Gson JSON strings.
 */
package com.brivilin.weicai.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivilin.weicai.App;
import com.google.gson.Gson;

/**
 * The app's key/value cache: one SharedPreferences store. The three-argument forms keep a key
 * under a named namespace of the same store, e.g. ("json", "PERSONAL_DATA").
 */
public class CacheUtil {
    // asked for each time: the platform keeps one instance per name, and a held one would outlive
    // the application it came from
    private static SharedPreferences store() {
        return App.getContext().getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    private static String key(String namespace, String key) {
        // ("json", "PERSONAL_DATA") becomes "json/PERSONAL_DATA", which the plain get(key, def)
        // can read as well.
        return namespace + "/" + key;
    }

    public static String get(String key, String def) {
        return store().getString(key, def);
    }

    public static boolean get(String key, boolean def) {
        return store().getBoolean(key, def);
    }

    public static String get(String namespace, String key, String def) {
        return get(key(namespace, key), def);
    }

    public static void put(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after this already sees the new value.
        store().edit().putString(key, value).apply();
    }

    public static void put(String key, boolean value) {
        store().edit().putBoolean(key, value).apply();
    }

    /**
     * A String is kept as it is, so get() reads back the same text; any other object as its JSON.
     */
    public static void put(String namespace, String key, Object value) {
        // A null value goes through putString as null, which removes the key, so a later get
        // returns its default.
        put(key(namespace, key), value == null || value instanceof String ? (String) value : new Gson().toJson(value));
    }
}
