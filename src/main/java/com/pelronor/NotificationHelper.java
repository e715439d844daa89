/*
 * Turns a JSON string into local feedback: with a notify key it posts a notification that opens
 * the main activity carrying optional extra data; without it, it only vibrates or plays the
 * default notification sound. One shared instance holds the notification manager and a counter
 * that numbers each posted notification and its pending intent, starting at 10.
 */
package com.pelronor;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.pelronor.hybird.md.engine.context.MDApplication;
import com.pelronor.hybird.md.engine.ui.MDMainActivity;
import com.pelronor.hybird.md.engine.util.MDNativeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHelper {

    private Vibrator vibrator;

    private static NotificationHelper instance;

    private NotificationManager notificationManager;

    /**
     * Next id to post with; it also serves as the pending intent request code and grows by one per
     * posted notification.
     */
    private int notificationId;

    private NotificationHelper(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationId = 10;
    }

    /**
     * Only the context of the first call is used; later calls get this same instance whatever
     * context they pass.
     */
    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the id of the notification just posted; with the default of 10, the first call posts
     * and returns id 10. Without a notification (only vibration or sound) it returns the id the
     * next one will use. Malformed JSON is logged and nothing is shown.
     */
    public int sendNotification(String params, Context context) {
        // Defaults used when the notify object or its fields are absent; the title falls back to
        // the app name.
        String title = MDApplication.getAppName(context);
        String content = "有新消息";
        String channelId = "test";
        String channelName = "测试";
        String extra = null;
        try {
            // Malformed text throws JSONException, caught below; after parsing, each feature
            // counts as requested when its key is present and not JSON null.
            JSONObject jsonObject = new JSONObject(params);
            //震动
            boolean noVibrate = jsonObject.isNull("vibrate");
            //声音
            boolean noSound = jsonObject.isNull("sound");
            //指示灯
            boolean noLight = jsonObject.isNull("light");
            //通知栏
            boolean noNotify = jsonObject.isNull("notify");
            // A present "notify" key posts a notification even if its value is not an object; the
            // title, content and channel defaults then stay in place.
            if(!noNotify){

                JSONObject notifyObject = jsonObject.optJSONObject("notify");
                if (notifyObject != null) {
                    title = notifyObject.optString("title", title);
                    content = notifyObject.optString("content", "有新消息");
                    channelId = notifyObject.optString("channelId", "test");
                    channelName = notifyObject.optString("channelName", "测试");
                    // Extra is passed on as its JSON text and stays null when missing or not an
                    // object.
                    if (notifyObject.optJSONObject("extra") != null) {
                        extra = notifyObject.optJSONObject("extra").toString();
                    }
                }

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                mBuilder.setContentTitle(title);
                mBuilder.setContentText(content);
                // Auto-cancel, which removes the notification when tapped, is set only on API 26
                // and up.
                if (Build.VERSION.SDK_INT >= 26) {
                    mBuilder.setAutoCancel(true);
                }
                mBuilder.setChannelId(channelId);
                long[] pattern = null;
                if (!noVibrate) {//震动，同时要通知栏显示定义模式脉冲时间
                    // The pattern is no delay then one pulse of the given milliseconds, 500 if the
                    // value cannot be read as a number; vibrate 1200 gives {0, 1200}.
                    pattern = new long[]{0, jsonObject.optLong("vibrate", 500)};
                    mBuilder.setVibrate(pattern);
                }
                // Only the value "default" adds the default sound here; any other sound value adds
                // no sound to the notification.
                if (!noSound && jsonObject.optString("sound", "default").equals("default")) {//播放声音
                    mBuilder.setDefaults(android.app.Notification.DEFAULT_SOUND);
                }
                // A light value of true gives a blue light on for 300 ms and off for 0 ms.
                if (!noLight && jsonObject.optBoolean("light", false)) {//亮灯
                    mBuilder.setLights(Color.BLUE, 300, 0);
                }
                mBuilder.setSmallIcon(MDNativeUtils.getAppIconId(context));
                Intent resultIntent = new Intent(context, MDMainActivity.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                resultIntent.setAction("com.pelronor.sendLocalNotification");
                resultIntent.putExtra("extra", extra);
                // Using the current id as request code keeps each notification's pending intent,
                // and its extra, apart from the others; FLAG_ONE_SHOT lets it fire once.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notificationId, resultIntent, PendingIntent.FLAG_ONE_SHOT);
                mBuilder.setContentIntent(resultPendingIntent);

                NotificationChannel notificationChannel = null;
                // On API 26 and up the channel is registered before notify, since the builder
                // refers to it by id.
                if (Build.VERSION.SDK_INT >= 26) {
                    notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                notificationManager.notify(notificationId, mBuilder.build());
                return notificationId++;
            }else{
                if (!noVibrate) {//震动

                    long pattern = jsonObject.optLong("vibrate", 500);

                    if (vibrator == null) {
                        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    }
                    // Repeat index 1 loops the vibrate segment, so the handler below stops it
                    // after the duration that was asked for.
                    vibrator.vibrate(new long[]{0, pattern}, 1);
                    // The Handler binds to the calling thread's Looper, so this path needs a
                    // thread that has one.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            vibrator.cancel();
                        }
                    },pattern);
                }
                if (!noSound) {//声音

                    // Both branches resolve the default notification sound, so any sound value
                    // plays that tone.
                    String sound = jsonObject.optString("sound", "default");
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    if(!sound.equals("default")){
                        notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    }
                    Ringtone ringtone = RingtoneManager.getRingtone(context, notification);
                    ringtone.play();
                }
                if (!noLight) {//亮灯，未实现

                    boolean light = jsonObject.optBoolean("light", false);

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return notificationId;
    }

    public void cancelNotification(int id){
        // An id of -1 cancels every notification from this app; any other value cancels just that
        // id.
        if(id == -1){
            notificationManager.cancelAll();
        }else{
            notificationManager.cancel(id);
        }
    }

    public int getNotificationId() {
        return notificationId;
    }

    /**
     * Sets the id that the next posted notification and its pending intent request code will use.
     */
    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }
}
