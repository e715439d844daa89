/*
 * Stand-in for the ESSC SDK's runtime permission requests (essclib.esscpermission, see
 * hc.mhis.paic.com.essclibrary.EsscSDK): it asks the activity for the missing permissions and tells
 * onGranted or onDenied; the SDK's screens pass their answer on (ESSCBaseActivity).
 */
package essclib.esscpermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndPermission {
    private static final int REQUEST_CODE = 0x7e55;
    private static Request pending;

    public static Request with(Activity activity) {
        return new Request(activity);
    }

    public static class Request {
        private final Activity activity;
        private final List<String> permissions = new ArrayList<>();
        private Action<List<String>> granted;
        private Action<List<String>> denied;

        Request(Activity activity) {
            this.activity = activity;
        }

        public Request runtime() {
            return this;
        }

        public Request permission(String[]... groups) {
            for (String[] group : groups) {
                permissions.addAll(Arrays.asList(group));
            }
            return this;
        }

        public Request onGranted(Action<List<String>> action) {
            granted = action;
            return this;
        }

        public Request onDenied(Action<List<String>> action) {
            denied = action;
            return this;
        }

        public void start() {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                granted.onAction(permissions);
                return;
            }
            // AndPermission asks through its own invisible activity, but here the answer arrives
            // only if the caller's activity passes it to onRequestPermissionsResult; a second
            // start before then replaces the pending request.
            pending = this;
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /**
     * The activity's answer to the last request.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Request request = pending;
        if (requestCode != REQUEST_CODE || request == null) {
            return;
        }
        pending = null;
        List<String> refused = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                refused.add(permissions[i]);
            }
        }
        if (refused.isEmpty()) {
            request.granted.onAction(request.permissions);
        } else {
            request.denied.onAction(refused);
        }
    }
}
