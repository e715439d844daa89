/*
 * Bridges push messaging to the web page. init asks for storage read permission and, once it is
 * granted, registers this module with MyReceiver and starts the push SDK; MyReceiver then calls
 * handleInit, handleMessageCallback and handleNotificationClick as broadcasts arrive. The page's
 * callback ids for init, message listening and alias/tag binding are held in fields, so each new
 * call for the same feature replaces the earlier id. Bind results come back from the SDK through
 * mAliasCallback and handler before reaching the page, and clean unregisters the module from
 * MyReceiver after a completed init.
 */
package com.pelronor.hybird.module.jpush;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.pelronor.hybird.md.engine.bridge.IPermission;
import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.util.PermissionUtils;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MDJpush extends MDModule {
    /**
     * The SDK reports the bind result here. It is posted as a message with what = -1, so
     * handleBindAliasAndTags runs on the thread whose looper handler is bound to, whatever thread
     * calls gotResult.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            Message msg = Message.obtain();
            msg.what = -1;
            msg.arg1 = code;
            handler.sendMessage(msg);
        }
    };
    private String msgCallback;
    private String initCallback;
    private String tagAliasCallback;
    /**
     * Set only after permission is granted and the SDK is initialised; clean relies on it to know
     * whether MyReceiver holds this instance.
     */
    private boolean isInit;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs this module.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -1) {
                int code = msg.arg1;
                handleBindAliasAndTags(code);
            }
        }
    };

    public MDJpush(Context context, MDWebview webview) {
        super(context, webview);
    }

    public void initPermison(final IPermission iPermission) {
        // On denial only a dialog is shown and iPermission is not called, so init never completes
        // and isInit stays false.
        setPermiss(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, new PermissionUtils.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                iPermission.onPermissionGranted();
            }

            @Override
            public void onPermissionDenied(String[] deniedPermissions) {
                String permissionName = "读取存储权限";
                showPermissionDialog(permissionName, "");
            }
        });
    }

    public void init(String params, String cbId) {
        // The id is stored now, but the page hears back only later, when MyReceiver passes a
        // connection-change broadcast to handleInit; it fires again on each later connection
        // change.
        initCallback = cbId;
        final MDJpush mdJpush = this;
        initPermison(new IPermission() {
            @Override
            public void onPermissionGranted() {
                JPushInterface.setDebugMode(false);
                // Registering before JPushInterface.init means MyReceiver can reach this module
                // from the first broadcasts onward.
                MyReceiver.intMdJpush(mdJpush);
                JPushInterface.init(mContext.getApplicationContext());
                isInit = true;
            }
        });

    }

    public void getRegistrationId(String params, String cbId) {
        // Replies at once with {"id": ...} built from the SDK's current registration id.
        String id = JPushInterface.getRegistrationID(mContext.getApplicationContext());
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.callbackId = cbId;
        JSONObject result = new JSONObject();
        try {
            result.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callbackInfo.data = result.toString();
        excuteCallback(callbackInfo);
    }

    public void setListener(String params, String cbId) {
        // Only one listener id is kept; handleMessageCallback sends each custom message to it
        // until removeListener clears it.
        msgCallback = cbId;

    }

    public void removeListener(String params, String cbId) {
        msgCallback = null;
    }

    public void bindAliasAndTags(String params, String cbId) {
        // Empty params and malformed JSON both end without any callback to the page.
        if (MDTextUtil.isEmpty(params)) {
            return;
        }
        tagAliasCallback = cbId;
        try {
            JSONObject json = new JSONObject(params);
            String alias = null;
            // LinkedHashSet keeps the tags in input order and drops repeats, so ["a","b","a"]
            // becomes [a, b].
            Set<String> tagSet = new LinkedHashSet<>();
            if (json.has("alias")) {
                String tempAlias = json.getString("alias");
                // An alias that fails validation is left null rather than rejected, and invalid
                // tags are dropped one by one, so the SDK call still goes ahead with whatever
                // remains.
                if (isValidTagAndAlias(tempAlias)) {
                    alias = tempAlias;
                }
            }
            if (json.has("tags")) {
                JSONArray tagArray = json.getJSONArray("tags");
                int len = tagArray.length();
                for (int index = 0; index < len; index++) {
                    String tag = tagArray.getString(index);
                    if (isValidTagAndAlias(tag)) {
                        tagSet.add(tag);
                    }
                }
            }
            JPushInterface.setAliasAndTags(mContext.getApplicationContext(), alias, tagSet, mAliasCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void clearNotification(String params, String cbId) {
        if (MDTextUtil.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            // -1 doubles as "no id given": {} clears all notifications, {"id":5} clears only
            // notification 5, and an explicit id of -1 also clears all.
            int id = -1;
            if (json.has("id")) {
                id = json.getInt("id");
            }
            if (id == -1) {
                JPushInterface.clearAllNotifications(mContext.getApplicationContext());
            } else {
                JPushInterface.clearNotificationById(mContext.getApplicationContext(),
                        id);
            }
            handleClearNotification(1, cbId);
        } catch (JSONException e) {
            e.printStackTrace();
            // Reached when, for example, id is not a number; the page then gets status -1 instead
            // of 1.
            handleClearNotification(-1, cbId);
        }
    }

    private void handleClearNotification(int status, String cbId) {
        CallbackInfo info = new CallbackInfo();
        info.callbackId = cbId;
        JSONObject data = new JSONObject();
        try {
            data.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        info.data = data.toString();
        excuteCallback(info);
    }

    /**
     * Replies on the most recently stored tagAliasCallback, with the SDK's result code as
     * statusCode.
     */
    private void handleBindAliasAndTags(int code) {
        JSONObject data = new JSONObject();
        try {
            data.put("statusCode", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CallbackInfo info = new CallbackInfo();
        info.callbackId = tagAliasCallback;
        info.data = data.toString();
        excuteCallback(info);
    }

    public void handleMessageCallback(String msg) {
        // Without a registered listener the message is dropped.
        if (TextUtils.isEmpty(msgCallback)) {
            return;
        }
        CallbackInfo info = new CallbackInfo();
        info.callbackId = msgCallback;
        info.data = msg;
        excuteCallback(info);
    }

    public void handleInit(boolean status) {
        CallbackInfo info = new CallbackInfo();
        info.callbackId = initCallback;
        JSONObject json = new JSONObject();
        try {
            // The connection flag becomes status 1 for connected and 0 for disconnected.
            if (status) {
                json.put("status", 1);
            } else {
                json.put("status", 0);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        info.data = json.toString();
        excuteCallback(info);
    }

    public void handleNotificationClick(String msg) {
        // Notification clicks go out as a page event named notifyclicked, not to a stored callback
        // id.
        sendEvent("notifyclicked", msg);
    }

    @Override
    public void clean() {
        if (isInit) {
            MyReceiver.intMdJpush(null);
        }
    }

    /**
     * 校验Tag Alias 只能是数字、英文字母、中文及部分符号
     */
    private boolean isValidTagAndAlias(String value) {
        // The whole value must match: one or more CJK characters in U+4E00 to U+9FA5, digits,
        // ASCII letters or the listed symbols, so "vip_01" passes and "a b" or an empty string
        // fails.
        Pattern pattern = Pattern.compile("^[\\u4E00-\\u9FA50-9a-zA-Z_@!#$&*+=.|￥¥]+$");
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }
}
