/*
 * Reads app facts from the package manager and system bar sizes from the platform's own resources.
 * Sizes are converted from pixels to density-independent units by dividing by the display density,
 * so getRelativeWH and parseCssPx are inverses apart from rounding.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Device and package facts, and CSS px (density-independent) to px.
 */
public class MDNativeUtils {

    public static int getAppIconId(Context context) {
        return context.getApplicationInfo().icon;
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup gives null rather than an exception.
            return null;
        }
    }

    /**
     * The navigation bar's height in dp.
     */
    public static int getNavBarHeight(Context context) {
        return systemDimenDp(context, "navigation_bar_height");
    }

    /**
     * The status bar's height in dp.
     */
    public static int getStatusBarHeight(Context context) {
        return systemDimenDp(context, "status_bar_height");
    }

    private static int systemDimenDp(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        // An identifier of 0 means the platform defines no such dimen, and the bar then counts as
        // 0 high.
        if (id <= 0) {
            return 0;
        }
        return getRelativeWH(context.getResources().getDimensionPixelSize(id), context);
    }

    public static int parseCssPx(int cssPx, Context context) {
        return DensityUtil.dip2px(context, cssPx);
    }

    /**
     * px to CSS px.
     */
    public static int getRelativeWH(int px, Context context) {
        // The division is done in float and then rounded to the nearest unit, e.g. 73 px at
        // density 2.0 gives 36.5, which rounds to 37.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
