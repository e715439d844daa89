/*
 * Stores boolean settings as the text "true" or "false" through MDSharedPreference, under the
 * caller's key.
 */
package com.pelronor;

import android.content.Context;

import com.pelronor.hybird.md.engine.util.MDSharedPreference;

/**
 * Yes/no settings of the app, kept with its other settings (MDSharedPreference).
 */
public class SharedPreferencesHelper {
    private final Context context;

    public SharedPreferencesHelper(Context context) {
        this.context = context;
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        String value = MDSharedPreference.getData(context, key);
        // A missing key gives the default. Boolean.parseBoolean reads any other text except "true"
        // (case ignored) as false.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public void save(String key, boolean value) {
        MDSharedPreference.saveData(context, key, String.valueOf(value));
    }
}
