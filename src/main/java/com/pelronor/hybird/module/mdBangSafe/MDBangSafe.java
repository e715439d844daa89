/*
 * Bridges a check-code utility to web pages. checkcode and decheckcode parse the page's JSON, call
 * the utility on an AsyncTask background thread and send the response to the page's callback on
 * the main thread. updateServiceTime runs on the caller's thread and answers through
 * handleCallback. Each public entry calls init first, and every response comes from getJsonObj,
 * with "code" 0 or -1 and "result" holding the utility's output or the error text.
 */
package com.pelronor.hybird.module.mdBangSafe;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.bangcle.comapiprotect.CheckCodeUtil;
import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import org.json.JSONException;
import org.json.JSONObject;

public class MDBangSafe extends MDModule {

    JSONObject resultObj;
    private String startCheckCallback;
    private CheckCodeUtil codeUtil;


    private int code = -1;
    private String msg = "";

    /**
     * 初始化Module
     *
     * @param context
     * @param webview
     */
    public MDBangSafe(Context context, MDWebview webview) {
        super(context, webview);
    }

    /**
     * Fetches the utility only while codeUtil is null, so repeated calls from every entry reuse
     * one instance per module.
     */
    public void init() {
        if (codeUtil==null) {
            codeUtil=CheckCodeUtil.getInstance(mContext);
        }
    }

    public void checkcode(final String finalparams, final String callback) {
        init();
        // The "" passed to execute is ignored; the task reads the captured finalparams, and its
        // String result goes to onPostExecute.
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                int code = 0;
                String msg = "";
                try {
                    JSONObject json = new JSONObject(finalparams);
                    String inMsg = json.optString("msg");
                    int dataStyle = json.optInt("dataStyle");
                    // A null or empty finalparams fails the JSONObject parse and goes to the
                    // catch. Missing "msg" becomes "" and missing "dataStyle" becomes 0.
                    // Other exceptions from codeUtil are not caught and end the
                    // background task.
                    msg= codeUtil.checkcode(inMsg,dataStyle);
                } catch (JSONException | NullPointerException e) {
                    // The exception message may be null, and getJsonObj then leaves out "result",
                    // because putting null into an org.json object removes the key.
                    code = -1;
                    e.printStackTrace();
                    msg = e.getLocalizedMessage();
                }
                // For {"msg":"abc","dataStyle":1} the utility gets ("abc", 1), and its returned
                // string becomes "result" with "code" 0.
                return getJsonObj(code, msg);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                handleCallbackOnUi(result, callback);
            }
        }.execute("");
    }


    /**
     * Same flow as checkcode, but only "msg" is read and passed to the utility's decheckcode.
     */
    public void decheckcode(final String finalparams, final String callback) {
        init();
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                int code = 0;
                String msg = "";
                try {
                    JSONObject json = new JSONObject(finalparams);
                    String inMsg = json.optString("msg");
                    msg= codeUtil.decheckcode(inMsg);
                } catch (JSONException | NullPointerException e) {
                    code = -1;
                    e.printStackTrace();
                    msg = e.getLocalizedMessage();
                }
                return getJsonObj(code, msg);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                handleCallbackOnUi(result, callback);
            }
        }.execute("");
    }

    /**
     * 传入服务器时间
     *
     * @param finalparams
     * @param callback
     */
    public void updateServiceTime(String finalparams, String callback) {
        // No AsyncTask here: the utility call blocks the calling thread, and the answer goes out
        // through handleCallback, not the main-thread variant.
        init();
        boolean result = false;
        String msg = null;
        try {
            String time = new JSONObject(finalparams).optString("serverTime");
            if (!MDTextUtil.isEmpty(time)) {
                // Code is 0 only when the utility returns true; "12345" becomes
                // updateServiceTime(12345L). An empty or missing "serverTime" skips the call and
                // answers -1 with no "result". A value such as "abc" makes parseLong throw, which
                // is caught and reported as -1 with the exception message.
                result = codeUtil.updateServiceTime(Long.parseLong(time));
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg = e.getMessage();
        }
        String response = getJsonObj(result ? 0 : -1, msg);
        handleCallback(response, callback);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void clean() {
        super.clean();
    }

    /**
     * Only logs when params is empty; the return does not stop any caller.
     */
    private void isNull(String params) {
        if (MDTextUtil.isEmpty(params)) {
            MDModlueUtil.log("参数不能为空！");
            return;
        }
    }

    private String getJsonObj(int code, String msg) {
        resultObj = new JSONObject();
        try {
            resultObj.put("code", code);
            resultObj.put("result", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultObj.toString();
    }


    /**
     * error is always null, so failures reach the page as data carrying code -1.
     */
    public void handleCallback(String result, String cb) {
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.callbackId = cb;
        callbackInfo.data = result;
        callbackInfo.error = null;
        excuteCallback(callbackInfo);
    }

    /**
     * Same payload as handleCallback, delivered through the engine's main-thread path; both async
     * tasks answer here.
     */
    public void handleCallbackOnUi(String result, String cb) {
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.callbackId = cb;
        callbackInfo.data = result;
        callbackInfo.error = null;
        excuteCallbackOnMainThread(callbackInfo);
    }


}
