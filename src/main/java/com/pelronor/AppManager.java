/*
 * Helpers that install an APK, check whether a package is installed, restart the current app, and
 * open another app from a JSON description sent over the JS bridge. launchApp builds a VIEW intent
 * and either starts it directly or hands it to the JSBridge for a result. It also stores the
 * caller's callback id and tag in static fields for later reads by getCallbackId and getAppName;
 * each call overwrites them.
 */
package com.pelronor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.pelronor.hybird.md.engine.bridge.JSBridge;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppManager {
    static String callbackId;
    static String appName;

    public AppManager() {
    }

    public static String getAppName() {
        return appName;
    }

    public static void installApk(String filePath, Context cxt) {
        Intent i = new Intent("android.intent.action.VIEW");
        if (Build.VERSION.SDK_INT >= 24) {
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(cxt, cxt.getPackageName() + ".fileProvider", new File(filePath));
            i.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            i.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        cxt.startActivity(i);
    }

    /**
     * appid is a JSON string with optional androidPkg, uri, isForResult, mimeType, appParam and
     * extraParam; malformed JSON is only logged and nothing is launched.
     */
    public static void launchApp(String appid, String tag, String callbackId, Context context, JSBridge jsBridge) {
        AppManager.callbackId = callbackId;
        AppManager.appName = tag;
        try {
            JSONObject jsonObject = new JSONObject(appid);
            String androidPkg = jsonObject.optString("androidPkg");
            String uri = jsonObject.optString("uri");
            boolean isForResult = jsonObject.optBoolean("isForResult");
            String mimeType = jsonObject.optString("mimeType");
            JSONObject appParam = jsonObject.optJSONObject("appParam");
            JSONObject extraParam = jsonObject.optJSONObject("extraParam");
            StringBuilder uriStr = new StringBuilder();
            if (appParam != null && !MDTextUtil.isEmpty(appParam.toString()) && !MDTextUtil.isEmpty(uri)) {
                int i = 0;
                HashMap<String, String> appParamMap = MDGsonUtil.jsonToMap(appParam.toString());
                Iterator<String> it = appParamMap.keySet().iterator();

                while(it.hasNext()) {
                    String key = it.next();
                    if (i == 0) {
                        uriStr.append(uri);
                        uriStr.append("?");
                    } else {
                        uriStr.append("&");
                    }

                    uriStr.append(key);
                    uriStr.append("=");
                    uriStr.append(Uri.encode(appParamMap.get(key)));
                    ++i;
                }
            }

            // When the package has no launch intent, a bare intent is used so the uri alone can
            // pick the target.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(androidPkg);
            if (intent == null) {
                intent = new Intent();
            }

            // Without a uri, appParam is sent as one JSON string extra instead of a query string.
            if (MDTextUtil.isEmpty(uri)) {
                if (appParam != null && !MDTextUtil.isEmpty(appParam.toString()) && intent != null) {
                    intent.putExtra("appParam", appParam.toString());
                }
            } else {
                if (!MDTextUtil.isEmpty(uriStr.toString())) {
                    uri = uriStr.toString();
                }

                if (!MDTextUtil.isEmpty(uri)) {
                    if (MDTextUtil.isEmpty(mimeType)) {
                        intent.setData(Uri.parse(uri));
                    } else {
                        intent.setDataAndType(Uri.parse(uri), mimeType);
                    }
                }
            }

            // Each extraParam entry becomes a string extra, in both branches above.
            if (extraParam != null && !MDTextUtil.isEmpty(extraParam.toString())) {
                HashMap<String, String> extraParamMap = MDGsonUtil.jsonToMap(extraParam.toString());
                Iterator<String> it = extraParamMap.keySet().iterator();

                while(it.hasNext()) {
                    String key = it.next();
                    intent.putExtra(key, extraParamMap.get(key));
                }
            }

            // setFlags replaces any flags from the launch intent; NEW_TASK allows starting from a
            // non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.intent.action.VIEW");
            if (!isForResult) {
                context.startActivity(intent);
            } else {
                jsBridge.launchIntent(intent, JSBridge.REQUEST_CODE_EXTRA);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Linear, case-insensitive scan of all installed packages; a null androidPkg never matches.
     */
    public static boolean isAppInstalled(String androidPkg, Context context) {
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);

        for(int i = 0; i < packageInfos.size(); ++i) {
            String pkgName = packageInfos.get(i).packageName;
            if (pkgName.equalsIgnoreCase(androidPkg)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Starts the launch intent now, schedules it again one second later through AlarmManager, then
     * ends the process so the alarm relaunches the app.
     */
    public static void restartApp(final Context context) {
        Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        context.startActivity(i);
        PendingIntent restartIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, i, Intent.FLAG_ACTIVITY_NEW_TASK);
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000L, restartIntent);
        System.exit(0);
    }

    public static String getCallbackId() {
        return callbackId;
    }
}
