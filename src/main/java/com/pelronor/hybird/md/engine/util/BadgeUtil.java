/*
 * Sends the launcher badge broadcast with the count, this package's name and its launcher
 * activity's class.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The number on the app's launcher icon, through the badge broadcast that launchers listen for.
 */
public class BadgeUtil {

    public static void setBadgeCount(Context context, int count) {
        // Null when the package has no launcher activity; the class-name extra is then sent as
        // null rather than left out.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", component == null ? null : component.getClassName());
        context.sendBroadcast(intent);
    }
}
