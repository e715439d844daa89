package com.pelronor;

import android.text.TextUtils;
import android.util.Log;

/**
 * The engine's log. Level 0 is debug (written only while debugEnabled, which follows config.json's
 * appSetting.debugMode), 1 info, 2 error.
 */
public class Logger {
    private static final String TAG = "MDEngine";

    public static boolean debugEnabled;
    /**
     * Set, with securityExit, just before a failed security check ends the process.
     */
    public static boolean appExiting;
    public static boolean securityExit;

    /**
     * @param kind 3 when msg is an exception's message, else 0
     */
    public static void log(String tag, int level, String msg, int kind) {
        String logTag = TextUtils.isEmpty(tag) ? TAG : tag;
        // String.valueOf keeps a null msg from throwing; it logs as "null".
        String text = String.valueOf(msg);
        if (level == 0) {
            if (debugEnabled) {
                Log.d(logTag, text);
            }
        } else if (level == 2) {
            Log.e(logTag, text);
        } else {
            // Any level other than 0 and 2, 1 included, logs as info.
            Log.i(logTag, text);
        }
    }
}
