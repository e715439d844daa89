/*
 * Stand-in for PermissionX's request builder (see com.permissionx.guolindev.PermissionX). The
 * request goes through a fragment without a view, which receives the activity's answer.
 */
package com.permissionx.guolindev.request;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionBuilder {
    private final FragmentActivity activity;
    private List<String> permissions = new ArrayList<>();

    public PermissionBuilder(FragmentActivity activity) {
        this.activity = activity;
    }

    public PermissionBuilder permissions(String... permissions) {
        this.permissions = Arrays.asList(permissions);
        return this;
    }

    /**
     * The callback is dropped, so permanently denied permissions never lead to the settings
     * dialog, as PermissionX would do.
     */
    public PermissionBuilder onForwardToSettings(ForwardToSettingsCallback callback) {
        return this;
    }

    public void request(RequestCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            (PermissionX.isGranted(activity, permission) ? granted : missing).add(permission);
        }
        if (missing.isEmpty()) {
            callback.onResult(true, granted, new ArrayList<String>());
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.granted = granted;
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "permissionx").commitNowAllowingStateLoss();
        fragment.requestPermissions(missing.toArray(new String[0]), 1);
    }

    public static class RequestFragment extends Fragment {
        List<String> granted;
        RequestCallback callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback != null) {
                callback.onResult(denied.isEmpty(), granted, denied);
            }
        }
    }
}
