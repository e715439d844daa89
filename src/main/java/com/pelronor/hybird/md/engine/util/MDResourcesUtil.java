/*
 * Looks up resource ids by name and type in the app's own package, using the context from
 * MDApplication.getContext() for every lookup.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;

import com.pelronor.hybird.md.engine.context.MDApplication;

/**
 * The app's resource ids by name; 0 when there is no such resource.
 */
public class MDResourcesUtil {

    private static int getId(String name, String type) {
        Context context = MDApplication.getContext();
        // The type is the resource kind, such as "drawable" or "layout". getIdentifier returns 0
        // when no resource matches, and every public method passes that 0 on unchanged.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResRawID(String name) {
        return getId(name, "raw");
    }

    public static int getResDrawableID(String name) {
        return getId(name, "drawable");
    }

    public static int getResLayoutID(String name) {
        return getId(name, "layout");
    }

    public static int getResIdID(String name) {
        return getId(name, "id");
    }

    public static int getResAnimID(String name) {
        return getId(name, "anim");
    }

    public static int getResStyleID(String name) {
        return getId(name, "style");
    }

    public static int getResStringID(String name) {
        return getId(name, "string");
    }
}
