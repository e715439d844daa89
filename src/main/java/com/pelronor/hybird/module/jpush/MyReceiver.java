/*
 * Receives the push SDK's broadcasts and hands the ones the page needs to the MDJpush instance
 * held in the static mdjpush field. Custom messages and opened notifications are turned into JSON
 * strings, and connection changes become init results. When no module is registered these are
 * dropped, except that an opened notification still launches the main activity while the app is in
 * the background.
 */
package com.pelronor.hybird.module.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelronor.hybird.md.engine.ui.MDMainActivity;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    /**
     * Static, so it is shared by every MyReceiver instance; MDJpush sets it after init and clears
     * it in clean.
     */
    private static MDJpush mdjpush;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            // 无需处理
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {

            processCustomMessage(bundle);

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            // 无需处理
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {

            // The data is built first because it goes both into the launch intent and to the
            // module.
            String jpushData = getNotificationData(bundle);
            /**如果当前APP没有打开*/
            if (!MDModlueUtil.isAppForeground()) {
                //点击推送消息启动app
                Intent loadIntent = new Intent(context, MDMainActivity.class);
                // The main activity gets action jpush, the notification JSON under jpushData and
                // all the original extras; CLEAR_TOP clears any activities above an existing
                // instance of it in the task.
                loadIntent.setAction("jpush");
                loadIntent.putExtra("jpushData", jpushData);
                loadIntent.putExtras(bundle);
                loadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(loadIntent);
            }
            if (mdjpush == null) {
                return;
            }
            mdjpush.handleNotificationClick(jpushData);
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // A missing extra counts as disconnected.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            if (mdjpush == null) {
                return;
            }
            mdjpush.handleInit(connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }


    /**
     * If EXTRA is missing or not a JSON object, the result has no extra; id, title and content
     * are put first.
     */
    private String getNotificationData(Bundle bundle) {
        // type is fixed at 0 for notifications; custom messages from processCustomMessage carry no
        // type field.
        JSONObject notification = new JSONObject();
        try {
            notification.put("type", 0);
            notification.put("id", bundle.getInt("cn.jpush.android.NOTIFICATION_ID"));
            notification.put("title", bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"));
            notification.put("content", bundle.getString("cn.jpush.android.ALERT"));
            notification.put("extra", new JSONObject(bundle.getString("cn.jpush.android.EXTRA")));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return notification.toString();

    }


    // 将自定义消息回调给 MDJpush
    private void processCustomMessage(Bundle bundle) {
        // Any of these keys may be absent, and then put stores nothing for id, title or content. A
        // missing or non-JSON extra fails only at the extra step, which runs last, so the other
        // fields are still sent.
        String message = bundle.getString("cn.jpush.android.MESSAGE");
        String extras = bundle.getString("cn.jpush.android.EXTRA");
        String msgId = bundle.getString("cn.jpush.android.MSG_ID");
        String title = bundle.getString("cn.jpush.android.TITLE");


        JSONObject data = new JSONObject();
        try {
            data.put("id", msgId);
            data.put("title", title);
            data.put("content", message);
            data.put("extra", new JSONObject(extras));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        if (mdjpush == null) {
            return;
        }
        mdjpush.handleMessageCallback(data.toString());

    }

    /**
     * Passing null unregisters the module.
     */
    public static void intMdJpush(MDJpush mdJpush) {
        mdjpush = mdJpush;
    }
}
