/*
 * Stand-in for PermissionX's ForwardScope (see com.permissionx.guolindev.PermissionX): a dialog
 * that sends the user to the app's settings screen.
 */
package com.permissionx.guolindev.request;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import java.util.List;

public class ForwardScope {
    private final FragmentActivity activity;

    ForwardScope(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Only opens the app's settings page; unlike PermissionX, nothing checks the permissions again
     * or calls back on return.
     */
    public void showForwardToSettingsDialog(List<String> permissions, String message, String positiveText, String negativeText) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton(negativeText, null)
                .show();
    }
}
