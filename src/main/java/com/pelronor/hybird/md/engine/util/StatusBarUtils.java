package com.pelronor.hybird.md.engine.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Status bar icons: light mode (dark icons on a light bar) or dark mode (light icons). The type
 * says how the system does it: 3 from Android 6.0, 0 where it can't.
 */
public class StatusBarUtils {
    private static final int TYPE_ANDROID_M = 3;

    /**
     * Turns light mode on.
     *
     * @return the type, for StatusBarLightMode and StatusBarDarkMode
     */
    public static int StatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 0;
        }
        StatusBarLightMode(activity, TYPE_ANDROID_M);
        return TYPE_ANDROID_M;
    }

    public static void StatusBarLightMode(Activity activity, int type) {
        if (type == TYPE_ANDROID_M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void StatusBarDarkMode(Activity activity, int type) {
        if (type == TYPE_ANDROID_M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
