/*
 * Stand-in for the JPush push SDK (cn.jpush.android.api), which no registry serves; the push
 * service itself is not rebuilt. Only what the app calls: init "connects" (the device gets a
 * registration id) and tells the app as the SDK does, with a CONNECTION broadcast to the app's
 * receiver; the alias and tags are kept and answered through TagAliasCallback; clearing cancels the
 * app's notifications. Pushed messages reach the app as the SDK's broadcasts to its receiver.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
    private static final String PREFS = "jpush";
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void init(final Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains("registrationId")) {
            prefs.edit().putString("registrationId", UUID.randomUUID().toString().replace("-", "").substring(0, 19)).apply();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent connection = new Intent("cn.jpush.android.intent.CONNECTION")
                        .setPackage(context.getPackageName())
                        .addCategory(context.getPackageName())
                        .putExtra("cn.jpush.android.CONNECTION_CHANGE", true);
                context.sendBroadcast(connection);
                if (debugMode) {
                    Log.d("JPush", "connected");
                }
            }
        });
    }

    /**
     * "" until init has given the device an id.
     */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registrationId", "");
    }

    /**
     * A null alias or null tags leave those unchanged; "" and an empty set clear them.
     */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (alias != null) {
            editor.putString("alias", alias);
        }
        if (tags != null) {
            editor.putStringSet("tags", new HashSet<>(tags));
        }
        editor.apply();
        final String keptAlias = prefs(context).getString("alias", null);
        final Set<String> keptTags = prefs(context).getStringSet("tags", new HashSet<String>());
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, keptAlias, keptTags);
            }
        }).start();
    }

    public static void clearAllNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public static void clearNotificationById(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }
}
