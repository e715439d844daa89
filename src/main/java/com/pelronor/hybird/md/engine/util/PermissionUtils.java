package com.pelronor.hybird.md.engine.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: which of a set are still missing, and asking for them the plain way, with
 * the answer coming back through the activity's onRequestPermissionsResult.
 */
public class PermissionUtils {

    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied(String[] deniedPermission);
    }

    public interface PermissCheckCallback {
        /**
         * Some permissions are still missing: these.
         */
        void onSuccess(String[] failedPermissions);

        /**
         * They can't be asked for here (not from an activity).
         */
        void onFail();

        void noNeedPermis();
    }

    private static OnPermissionListener mOnPermissionListener;
    private static int mRequestCode = -1;

    public static void setmOnPermissionListener(OnPermissionListener listener) {
        mOnPermissionListener = listener;
    }

    private static String[] missing(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    /**
     * Tells the callback whether any of the permissions is missing; asks for none.
     */
    public static void setPermiss(Context context, String[] permissions, OnPermissionListener listener,
                                  PermissCheckCallback callback) {
        String[] missing = Build.VERSION.SDK_INT < 23 ? new String[0] : missing(context, permissions);
        if (missing.length == 0) {
            callback.noNeedPermis();
        } else if (!(context instanceof Activity)) {
            callback.onFail();
        } else {
            callback.onSuccess(missing);
        }
    }

    /**
     * Asks for the missing permissions; the listener hears the answer. When they can't be asked
     * for (not from an activity), the check callback, if any, is told.
     */
    public static void requestPermissions(Context context, int requestCode, String[] permissions,
                                          OnPermissionListener listener, PermissCheckCallback checkCallback) {
        String[] missing = Build.VERSION.SDK_INT < 23 ? new String[0] : missing(context, permissions);
        if (missing.length == 0) {
            listener.onPermissionGranted();
        } else if (!(context instanceof Activity)) {
            if (checkCallback != null) {
                checkCallback.onFail();
            }
        } else {
            mOnPermissionListener = listener;
            mRequestCode = requestCode;
            ActivityCompat.requestPermissions((Activity) context, missing, requestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        if (requestCode != mRequestCode || mOnPermissionListener == null) {
            return;
        }
        OnPermissionListener listener = mOnPermissionListener;
        mOnPermissionListener = null;
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied(denied.toArray(new String[0]));
        }
    }
}
