package com.pelronor.hybird.md.engine.util;

import android.content.Context;

/**
 * Reads a field of the app's generated BuildConfig by name.
 */
public class MDBuildConfigUtil {

    /**
     * Null when the field (or the class) is missing.
     */
    public static Object getBuildConfigValue(Context context, String key) {
        try {
            // Looked up under the package name, so an applicationId that differs from the code's
            // package finds nothing and gives null.
            Class<?> buildConfig = Class.forName(context.getPackageName() + ".BuildConfig");
            return buildConfig.getField(key).get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
