package com.pelronor.hybird.md.engine.util;

import android.content.Context;

import com.pelronor.ForegroundTracker;

/**
 * Whether the screen the user sees belongs to this app (another app's screen over it may be a
 * hijack).
 */
public class AntiHijackingUtil {

    /**
     * context is not used; the answer comes only from ForegroundTracker.
     */
    public static boolean checkActivity(Context context) {
        return ForegroundTracker.getInstance().isAppInFront();
    }
}
