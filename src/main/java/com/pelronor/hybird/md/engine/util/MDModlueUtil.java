package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers for the native modules: page paths (fs://, cache://, wgt://, file://) to files, the
 * foreground flag, the modules' third-party settings and a debug log.
 */
public class MDModlueUtil {
    private static final String TAG = "MDModlueUtil";

    /**
     * The photo browser shown over the top window, if any; the back key closes it first.
     */
    public static View PHOTOBROWSER_VIEW;

    /**
     * volatile so that a change is seen by other threads at once.
     */
    private static volatile boolean appForeground;

    public static void log(String msg) {
        // String.valueOf logs a null message as "null".
        Log.i(TAG, String.valueOf(msg));
    }

    public static void setAppForeground(boolean foreground) {
        appForeground = foreground;
    }

    public static boolean isAppForeground() {
        return appForeground;
    }

    /**
     * fs:// is under the app's storage folder, cache:// under its cache folder and wgt:// in the
     * widget folder; file:// loses its scheme. In module mode the widget is inside the app
     * (assets/widget), so a wgt:// path stays as it is. Anything else is already a path.
     */
    public static String getRealFilePath(String path, Context context) {
        if (MDTextUtil.isEmpty(path)) {
            return path;
        }
        if (path.startsWith(MDWebPathUtil.URL_FILE_SECUREME)) {
            return MDFileUtil.getAppSdcardPath() + "/" + MDWebPathUtil.getFsPath(path);
        }
        if (path.startsWith(MDWebPathUtil.URL_CACHE_SECUREME)) {
            return context.getCacheDir().getPath() + "/" + MDWebPathUtil.getCachePath(path);
        }
        if (path.startsWith(MDWebPathUtil.URL_WIDGET_SECUREME)) {
            return MDConstants.PATH_MODULE ? path : MDWebPathUtil.getWgtPath(path);
        }
        if (path.startsWith(MDWebPathUtil.URL_FILE_PATH_SECUREME)) {
            return path.substring(MDWebPathUtil.URL_FILE_PATH_SECUREME.length());
        }
        return path;
    }

    /**
     * The content of a page path (a widget file in module mode comes from assets), or null when it
     * can't be read.
     */
    public static InputStream getPathStream(String path, Context context) {
        if (MDTextUtil.isEmpty(path)) {
            return null;
        }
        try {
            // Asset names are widget/ plus the same widget-relative path getWgtPath gives outside
            // module mode.
            if (MDConstants.PATH_MODULE && path.startsWith(MDWebPathUtil.URL_WIDGET_SECUREME)) {
                return context.getAssets().open("widget/" + MDWebPathUtil.getWgtPath(path));
            }
            // A missing file throws FileNotFoundException, an IOException, so it also gives null.
            return new FileInputStream(getRealFilePath(path, context));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The settings of a third-party module from config.json's thirdConfig, as JSON text; "" when
     * there are none.
     */
    public static String getThirdConfigInfo(String key, Context context) {
        JsonObject thirdConfig = MDConfigLoad.loadConfigInfo(context).thirdConfig;
        if (thirdConfig == null || !thirdConfig.has(key)) {
            return "";
        }
        // The value's JSON text: an object stays an object, and a string keeps its quotes.
        return thirdConfig.get(key).toString();
    }
}
