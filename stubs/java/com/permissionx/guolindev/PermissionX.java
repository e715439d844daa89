/*
 * Stand-in for the PermissionX library (com.permissionx.guolindev), which no registry serves in a
 * form that takes this app's support-library FragmentActivity. Only what the app calls: it asks
 * the activity for the permissions and answers with the granted and denied lists. It never
 * forwards to the settings screen.
 */
package com.permissionx.guolindev;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.permissionx.guolindev.request.PermissionBuilder;

public class PermissionX {

    public static PermissionBuilder init(FragmentActivity activity) {
        return new PermissionBuilder(activity);
    }

    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
