/*
 * Adds translucent flags to an activity's window so its content extends under the status or
 * navigation bar; nothing here clears them.
 */
package com.pelronor.hybird.md.engine.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Lets the page draw under the system bars.
 */
public class MDStatusBarUtil {

    public static void setStatusBarTransparent(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public static void setNavigationBarTransparent(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }
}
