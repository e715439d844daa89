/*
 * Uses two private SharedPreferences files. Instance methods work on the cache file with commit(),
 * so each write finishes before the call returns and reports whether it succeeded. The static
 * helpers work on the engine file with apply(), which returns at once and gives no result.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * SharedPreferences stores. An instance is the disk store of the page's key-value cache
 * (KeyValueCache); the static methods keep the engine's own settings in a separate file, so a
 * page clearing its prefs leaves them alone.
 */
public class MDSharedPreference implements com.pelronor.KeyValueStore {
    private static final String CACHE_FILE = "md_cache";
    private static final String ENGINE_FILE = "md_engine";
    private final SharedPreferences preferences;

    public MDSharedPreference(Context context) {
        preferences = context.getSharedPreferences(CACHE_FILE, Context.MODE_PRIVATE);
    }

    @Override
    public boolean put(String key, String val) {
        // commit() writes synchronously, and its success flag becomes the result of
        // KeyValueStore.put.
        return preferences.edit().putString(key, val).commit();
    }

    @Override
    public String get(String key) {
        return preferences.getString(key, null);
    }

    @Override
    public boolean remove(String key) {
        return preferences.edit().remove(key).commit();
    }

    @Override
    public Map<String, String> getAll() {
        Map<String, String> all = new HashMap<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            // Values stored under other types are turned into text, e.g. an int 5 becomes "5".
            all.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return all;
    }

    @Override
    public boolean removeAll() {
        // Clears only the cache file; engine settings kept through saveData survive.
        return preferences.edit().clear().commit();
    }

    private static SharedPreferences engine(Context context) {
        return context.getSharedPreferences(ENGINE_FILE, Context.MODE_PRIVATE);
    }

    public static String getData(Context context, String key) {
        return engine(context).getString(key, null);
    }

    public static void saveData(Context context, String key, String value) {
        // apply() returns before the write reaches disk, so a failed write is not reported.
        engine(context).edit().putString(key, value).apply();
    }

    public static void removeData(Context context, String key) {
        engine(context).edit().remove(key).apply();
    }
}
