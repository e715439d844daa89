/*
 * Exposes two bridge methods that guard the hosting screen. setAntiStatus installs an
 * application-wide activity lifecycle listener: when an activity stops and the feature is on, a
 * worker thread asks AntiHijackingUtil.checkActivity about the context and, if that returns false,
 * posts a message to the static handler, which shows a long toast. setScreenStatus adds or clears
 * FLAG_SECURE on the host window to block or allow screenshots and recording. The remaining
 * helpers build a code/msg JSON result and deliver callbacks to the web side, either directly or
 * on the main thread.
 */
package com.pelronor.hybird.module.mdjiagu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.context.ActivityLifecycleListener;
import com.pelronor.hybird.md.engine.context.MDApplication;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.ui.MDMainActivity;
import com.pelronor.hybird.md.engine.util.AntiHijackingUtil;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import org.json.JSONException;
import org.json.JSONObject;

public class MDjiagu extends MDModule {
    
    //主线程Handler用于显示
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                Bundle bundle = msg.getData();

                String content = bundle.getString("content");
                if (MDTextUtil.isEmpty(content)) {
                    content = "应用已切换至后台，请谨慎使用！";
                }

                Toast.makeText(MDApplication.getContext(), content, Toast.LENGTH_LONG).show();
            }

        }
    };
    /**
     * Overwritten by each getJsonObj call, so it only ever holds the most recently built result.
     */
    JSONObject resultObj;

    public MDjiagu(Context mContext, MDWebview mWebView) {
        super(mContext, mWebView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void clean() {
        super.clean();
    }

    /**
     * 防劫持
     *
     * @param jsonObject { isOpen : true, content:"" }
     * @param successCb
     */
    public void setAntiStatus(String jsonObject, String successCb) {
        JSONObject params = null;
        try {
            params = new JSONObject(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Malformed JSON leaves params null, and the call ends without touching the listener or
        // invoking successCb.
        if (params == null) {
            return;
        }
        // A missing isOpen defaults to false, which still installs the listener but makes it do
        // nothing on stop. optString gives an empty string when content is absent, and the handler
        // then shows its default text.
        final boolean isOpen = params.optBoolean("isOpen", false);
        final String content = params.optString("content");
        // The listener captures isOpen and content as final values from this call. Only
        // onActivityStopped reacts; onActivityDestroyed is empty.
        MDApplication.getInstance().setActivityLifecycleListener(new ActivityLifecycleListener() {
            @Override
            public void onActivityDestroyed(Activity activity) { }

            @Override
            public void onActivityStopped(Activity activity) {
                if (isOpen) {
                    // The check runs off the main thread, so the toast cannot be shown here and is
                    // routed back through handler instead.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean isRealUi = AntiHijackingUtil.checkActivity(mContext);
                            if (!isRealUi) {
                                // This worker thread has no Looper, so it prepares one; the
                                // message goes to the main thread, and the Looper is quit so the
                                // thread ends.
                                Looper.prepare();//创建了一个Looper，用于后续使用。

                                Message message = Message.obtain();
                                Bundle bundle = new Bundle();

                                bundle.putString("content", content);

                                message.setData(bundle);
                                message.what = 0;
                                handler.sendMessage(message);//发送消息到主线程。
                                Looper.myLooper().quit();
                            }
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * 截屏/录屏 开关
     *
     * @param jsonObject
     * @param successCb
     */
    public void setScreenStatus(String jsonObject, String successCb) {

        try {
            JSONObject params = new JSONObject(jsonObject);
            boolean isOpen = params.optBoolean("isOpen", false);
            // Example: {"isOpen":true} clears FLAG_SECURE so captures are allowed, while {} or
            // isOpen false adds it and blocks them. mContext must be an MDMainActivity for the
            // cast to succeed.
            if (isOpen) {//打开使得可录屏截屏
                ((MDMainActivity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {//关闭使得不可录屏截屏
                ((MDMainActivity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Logs a fixed message when obj is empty and otherwise returns with no effect. Nothing is
     * reported back to the caller either way.
     */
    private void isNull(String obj) {
        if (MDTextUtil.isEmpty(obj)) {
            String message = "参数不能为空！";
            MDModlueUtil.log(message);
            return;
        }
    }

    /**
     * Builds code and msg, plus detectionString only when it is non-empty. For example, (0, "ok",
     * "") yields {"code":0,"msg":"ok"}.
     */
    private String getJsonObj(int code, String msg, String detectionString) {
        resultObj = new JSONObject();
        try {
            resultObj.put("code", code);
            resultObj.put("msg", msg);
            if (!MDTextUtil.isEmpty(detectionString)) {
                resultObj.put("detectionString", detectionString);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultObj.toString();
    }

    /**
     * callback function 译为 回调函数
     * @param data
     * @param successCb
     */
    public void handleCallback(String data, String successCb) {
        // Wraps data as a success result for callback id successCb, with error left null, and
        // hands it to excuteCallback. handleCallbackOnUi builds the same object but goes through
        // excuteCallbackOnMainThread.
        CallbackInfo cbInfo = new CallbackInfo();
        cbInfo.callbackId = successCb;
        cbInfo.data = data;
        cbInfo.error = null;
        this.excuteCallback(cbInfo);
    }

    public void handleCallbackOnUi(String data, String successCb) {
        CallbackInfo cbInfo = new CallbackInfo();
        cbInfo.callbackId = successCb;
        cbInfo.data = data;
        cbInfo.error = null;
        this.excuteCallbackOnMainThread(cbInfo);
    }
}
