/*
 * Starts an external card SDK (EsscSDK) from web pages. openSDK, openSceneSDK and pullCashierDesk
 * first request camera, phone, storage and location permissions. On grant they parse the page's
 * JSON, with the two open methods also applying environment and colours through initENV, picking a
 * start address and starting the SDK with the page's sign as query string. SDK results arrive
 * later through ESSCCallBack and are wrapped by getJsonObj and sent to the page on the main
 * thread. CHANNELNO, ACCESSKEY, BATHURL and SIGNURL are static, so every instance shares them, and
 * BATHURL must be set by an open method before the start methods that read it.
 */
package com.pelronor.hybird.module.mdescc;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.DownloadListener;

import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.util.PermissionUtils;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.module.mdescc.utils.SignUtil;

import essclib.pingan.ai.request.biap.Biap;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电子社保卡SDK调用模块
 */
public class MDescc extends MDModule {

    /**
     * Static, so every module instance shares them between calls; startSDKUserInfo and
     * startSDKNoUserInfo pass these two to SignUtil.
     */
    private static String CHANNELNO = "";
    private static String ACCESSKEY = "";
    /**
     * openSDK and openSceneSDK write BATHURL, which startSDKUserInfoBackSupport and
     * startSDKUserInfo read; initENV writes SIGNURL per environment.
     */
    private static String BATHURL = "", SIGNURL = "";
    /**
     * Holds only the latest response built by getJsonObj.
     */
    private JSONObject resultObj = null;

    /**
     * 初始化Module
     *
     * @param context
     * @param webview
     */
    public MDescc(Context context, MDWebview webview) {
        super(context, webview);
        // The reflection step catches its own failures. loadLibrary throws UnsatisfiedLinkError if
        // the library cannot be found, which aborts construction.
        closeAndroidPDialog();
        System.loadLibrary("nllvm1624117532");
    }

    public void init() {
        String thirdConfigInfo = MDModlueUtil.getThirdConfigInfo("mdescc", mContext);
        // Parses the config only while a key is still empty, so once both are set later calls skip
        // it. getString throws on a missing key. If "channelNo" is present but "accessKey" is not,
        // CHANNELNO is kept, ACCESSKEY stays empty and the next call parses again.
        if ((MDTextUtil.isEmpty(CHANNELNO) || MDTextUtil.isEmpty(ACCESSKEY)) && !TextUtils.isEmpty(thirdConfigInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(thirdConfigInfo);
                CHANNELNO = jsonObject.getString("channelNo");
                ACCESSKEY = jsonObject.getString("accessKey");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        if (MDTextUtil.isEmpty(CHANNELNO) || MDTextUtil.isEmpty(ACCESSKEY)) {
            MDModlueUtil.log("channelNo或者accessKey不能为空！");
            return;
        }
    }

    public void openSDK(String params, final String callback) {
        // This check only logs. Empty or null params still reach Gson, which returns null for
        // empty input, and nothing is opened then.
        isNull(params);
        // On denial the page sees a permission dialog, and its callback is never answered.
        String[] permiss = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        setPermiss(permiss, new PermissionUtils.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                CardMsg cardMsg = MDGsonUtil.getInstance().fromJson(params, CardMsg.class);
                if (cardMsg == null) {
                    return;
                }
                int sdkType = cardMsg.getSdkType();
                int envType = cardMsg.getEnvType();
                String sign = cardMsg.getSign();
                // Runs before any start, so the SDK is set up for the chosen environment and
                // colours first.
                initENV(cardMsg);
                switch (sdkType) {
                    case 0: //无用户信息
                        // Starts from the main address directly, without checking sign or touching
                        // BATHURL.
                        startSDKNoUserInfoBackSupport(sign, callback);
                        break;
                    case 1: //有用户信息
                        // BATHURL is stored before the sign check, so an empty sign still changes
                        // the shared address, logs and leaves the callback unanswered.
                        BATHURL = Biap.getInstance().getMainUrl();
                        if (MDTextUtil.isEmpty(sign)) {
                            MDModlueUtil.log("sign不能为空！");
                            return;
                        }
                        startSDKUserInfoBackSupport(sign, callback);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPermissionDenied(String[] deniedPermission) {
                showPermissionDialog("相机权限、电话权限、储存权限、定位权限", "");
            }
        });
    }


    /**
     * 场景业务SDK调用
     *
     * @param params
     * @param callback
     */
    public void openSceneSDK(String params, final String callback) {
        isNull(params);
        String[] permiss = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        setPermiss(permiss, new PermissionUtils.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                CardMsg cardMsg = MDGsonUtil.getInstance().fromJson(params, CardMsg.class);
                if (cardMsg == null) {
                    return;
                }
                int envType = cardMsg.getEnvType();
                String sign = cardMsg.getSign();
                initENV(cardMsg);
                int sceneType = cardMsg.getSceneType();
                // Each scene writes its own address into the shared BATHURL. An unknown sceneType
                // reuses the previous call's address, or "" if none was set.
                switch (sceneType) {
                    //0:主页 1:修改密码 2:短信找回密码 3:人脸找回密码 4:二维码 5:付款码 6:灵工
                    case 0: //主页
                        BATHURL = Biap.getInstance().getMainUrl();
                        break;
                    case 1: //修改密码
                        BATHURL = Biap.getInstance().getPwdValidate();
                        break;
                    case 2: //短信找回密码
                        BATHURL = Biap.getInstance().getSmsValidate();
                        break;
                    case 3: //人脸找回密码
                        BATHURL = Biap.getInstance().getFaceValidate();
                        break;
                    case 4: //二维码 qrcode
                        BATHURL = Biap.getInstance().getQrCode();
                        break;
                    case 5: //付款码 paymentcode
                        BATHURL = Biap.getInstance().getPayCode();
                        break;
                    case 6: //灵工
                        BATHURL = Biap.getInstance().getWorkerValidate();
                        break;
                    default:
                        break;
                }
                // Checked after BATHURL is updated, so an empty sign changes the shared address
                // but starts nothing and never answers the callback.
                if (MDTextUtil.isEmpty(sign)) {
                    MDModlueUtil.log("sign不能为空！");
                    return;
                }
                startSDKUserInfoBackSupport(sign, callback);
            }

            @Override
            public void onPermissionDenied(String[] deniedPermission) {
                showPermissionDialog("相机权限、电话权限、储存权限、定位权限", "");
            }
        });
    }

    /**
     * Both steps reach framework internals by reflection and catch every exception, so where a
     * class or field is absent the step only logs. The first only looks up a constructor and marks
     * it accessible, creating nothing. The second sets the current ActivityThread's
     * mHiddenApiWarningShown to true, which keeps the platform's hidden-API warning dialog from
     * appearing.
     */
    private void closeAndroidPDialog() {
        try {
            Class packageClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = packageClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 企业收银台h5调用
     *
     * @param params
     * @param callback
     */
    public void pullCashierDesk(String params, final String callback) {
        isNull(params);
        String[] permiss = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        setPermiss(permiss, new PermissionUtils.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                try {
                    // Bad or no JSON answers the page with a failure. A missing "url" becomes "".
                    JSONObject jsonObject = new JSONObject(params);
                    String url = jsonObject.optString("url");
                    // initENV is not called on this path. Every SDK result is reported as status
                    // true with code 0; only parse errors produce the failure answer.
                    EsscSDK.getInstance().pullCashierDesk(mContext, url, new ESSCCallBack() {
                        @Override
                        public void onESSCResult(String esscResult) {
                            handleCallbackOnUi(getJsonObj(true, 0, esscResult, "SDK回调返回成功"), callback);
                        }
                    });
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    handleCallbackOnUi(getJsonObj(false, -1, e.getMessage(), "SDK回调返回失败"), callback);
                }
            }

            @Override
            public void onPermissionDenied(String[] deniedPermission) {
                showPermissionDialog("相机权限、电话权限、储存权限、定位权限", "");
            }
        });
    }

    /**
     * Ignores both arguments and sends nothing back to the page.
     */
    public void closeSdk(String params, final String callback) {
        EsscSDK.getInstance().closeSDK();
    }

    /**
     * 设置测试/生产环境
     */
    private void initENV(CardMsg cardMsg) {
        // Restores defaults for empty colours, so "" from the page does not reach the SDK.
        if (MDTextUtil.isEmpty(cardMsg.getTitleColor())) {
            cardMsg.setTitleColor("#666F78");
        }
        if (MDTextUtil.isEmpty(cardMsg.getTextColor())) {
            cardMsg.setTextColor("#ffffffff");
        }
        int envType = cardMsg.getEnvType();
        // Each known envType initialises the SDK with that environment's host, applies title and
        // text colours plus the optional back colour, and sets SIGNURL to the same host's
        // token-sign path. For example, envType 2 picks the production host.
        switch (envType) {
            case 1: //测试环境
                EsscSDK.init((Application) mContext.getApplicationContext(), "https://test-ssc.mohrss.gov.cn");
                EsscSDK.getInstance().setTitleColor(cardMsg.getTitleColor(), cardMsg.isBright());
                EsscSDK.getInstance().setTextColor(cardMsg.getTextColor());
                if (!MDTextUtil.isEmpty(cardMsg.getBackColor())) {
                    EsscSDK.getInstance().setBackIconColor(cardMsg.getBackColor());
                }
                SIGNURL = "https://test-ssc.mohrss.gov.cn/portal/token/sign";
                break;
            case 2: //生产环境
                EsscSDK.init((Application) mContext.getApplicationContext(), "https://ssc.mohrss.gov.cn");
                EsscSDK.getInstance().setTitleColor(cardMsg.getTitleColor(), cardMsg.isBright());
                EsscSDK.getInstance().setTextColor(cardMsg.getTextColor());
                if (!MDTextUtil.isEmpty(cardMsg.getBackColor())) {
                    EsscSDK.getInstance().setBackIconColor(cardMsg.getBackColor());
                }
                SIGNURL = "https://ssc.mohrss.gov.cn/portal/token/sign";
                break;
            case 3: //开发环境
                EsscSDK.init((Application) mContext.getApplicationContext(), "https://mdev.e-sscard.com");
                EsscSDK.getInstance().setTitleColor(cardMsg.getTitleColor(), cardMsg.isBright());
                EsscSDK.getInstance().setTextColor(cardMsg.getTextColor());
                if (!MDTextUtil.isEmpty(cardMsg.getBackColor())) {
                    EsscSDK.getInstance().setBackIconColor(cardMsg.getBackColor());
                }
                SIGNURL = "https://mdev.e-sscard.com/portal/token/sign";
                break;
            // The initial 0 lands here too: EsscSDK.init is not called, and SIGNURL keeps any
            // earlier value.
            default:
                MDModlueUtil.log("envtype不能为空");
                break;
        }
    }

    /**
     * 以当前BATHURL携带签名参数启动SDK
     *
     * @param signParams 签名参数
     */
    public void startSDKUserInfoBackSupport(String signParams, final String callback) {
        // Reads the shared BATHURL, so callers set it first; if it was never set the address is ""
        // plus "?" and the sign. Every SDK result goes out as status true, code 0.
        EsscSDK.getInstance().startSdk(mContext, BATHURL + "?" + signParams, new ESSCCallBack() {
            @Override
            public void onESSCResult(String esscResult) {
                handleCallbackOnUi(getJsonObj(true, 0, esscResult, "SDK回调返回成功"), callback);
            }
        });
    }

    /**
     * 以主页地址携带签名参数启动SDK
     *
     * @param signParams 签名参数
     */
    public void startSDKNoUserInfoBackSupport(String signParams, final String callback) {
        // Ignores BATHURL and starts from the main address; results are handled as in
        // startSDKUserInfoBackSupport.
        EsscSDK.getInstance().startSdk(mContext, Biap.getInstance().getMainUrl() + "?" + signParams, new ESSCCallBack() {
            @Override
            public void onESSCResult(String esscResult) {
                handleCallbackOnUi(getJsonObj(true, 0, esscResult, "SDK回调返回成功"), callback);
            }
        });
    }


    /**
     * 根据用户信息签名后启动SDK
     *
     * @param cardMsg 用户信息
     */
    public void startSDKUserInfo(CardMsg cardMsg, final String callback) {
        // Signs the card fields with the stored access key and channel number; the argument order
        // has to match SignUtil.sign. On success the returned string becomes BATHURL's query. On
        // failure the page gets status false, code -1 and the failure text.
        SignUtil.sign(cardMsg.getCardNum(), cardMsg.getCardName(), cardMsg.getCardArea(), cardMsg.getSignSeq(), cardMsg.getSignNo(), ACCESSKEY, CHANNELNO, cardMsg.getPhoneNum(), cardMsg.getHistoryFlag(), cardMsg.getOpenID(), cardMsg.getIsIndep(), new SignUtil.CallBackNet() {
            @Override
            public void onSuccess(String msg) {
                EsscSDK.getInstance().startSdk(mContext, BATHURL + "?" + msg, new ESSCCallBack() {
                    @Override
                    public void onESSCResult(String json) {
                        handleCallbackOnUi(getJsonObj(true, 0, json, "SDK回调返回成功"), callback);
                    }
                });
            }

            @Override
            public void onFail(String msg) {
                handleCallbackOnUi(getJsonObj(false, -1, msg, "SDK回调返回失败"), callback);
            }
        });
    }

    /**
     * 不获取用户信息
     *
     * @param callback 回调的id
     */
    public void startSDKNoUserInfo(final String callback) {
        // Signs with two empty fields plus the stored keys, then starts from the main address
        // rather than BATHURL.
        SignUtil.sign("", "", ACCESSKEY, CHANNELNO, new SignUtil.CallBackNet() {
            @Override
            public void onSuccess(String msg) {
                EsscSDK.getInstance().startSdk(mContext, Biap.getInstance().getMainUrl() + "?" + msg, new ESSCCallBack() {
                    @Override
                    public void onESSCResult(String json) {
                        handleCallbackOnUi(getJsonObj(true, 0, json, "SDK回调返回成功"), callback);
                    }
                });
            }

            @Override
            public void onFail(String msg) {
                handleCallbackOnUi(getJsonObj(false, -1, msg, "回调返回失败"), callback);
            }
        });
    }

    /**
     * 获取SDK WebView的下载回调
     *
     * @param params   参数
     * @param callback 回调ID
     */
    public void setWebViewDownLoadListener(String params, final String callback) {
        // Registered once, but each download the SDK WebView starts sends another answer under the
        // same callback id; params is not read.
        EsscSDK.getInstance().setWebViewDownLoadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("status", true);
                    jsonObject.put("url", url);
                    jsonObject.put("userAgent", userAgent);
                    jsonObject.put("contentDisposition", contentDisposition);
                    jsonObject.put("mimetype", mimetype);
                    jsonObject.put("contentLength", contentLength);
                    handleCallbackOnUi(jsonObject.toString(), callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    @Override
    public void clean() {
        super.clean();
    }

    private void isNull(String params) {
        if (MDTextUtil.isEmpty(params)) {
            MDModlueUtil.log("参数不能为空！");
            return;
        }
    }

    /**
     * The fixed description passed as date goes under "date", and msg is added only when
     * non-empty. For (true, 0, "ok", the success text) the page gets
     * {"status":true,"code":0,"date":<success text>,"msg":"ok"}; an empty SDK result leaves out
     * "msg".
     */
    private String getJsonObj(boolean status, int code, String msg, String date) {
        resultObj = new JSONObject();
        try {
            resultObj.put("status", status);
            resultObj.put("code", code);
            resultObj.put("date", date);
            if (!MDTextUtil.isEmpty(msg)) {
                resultObj.put("msg", msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultObj.toString();
    }


    /**
     * Delivers on the caller's thread; error stays null, so failures travel inside data.
     */
    public void handleCallback(String result, String callbackId) {
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.callbackId = callbackId;
        callbackInfo.data = result;
        callbackInfo.error = null;
        excuteCallback(callbackInfo);
    }

    /**
     * Same payload through the engine's main-thread path; every SDK and download callback in this
     * class answers through this one.
     */
    public void handleCallbackOnUi(String result, String callbackId) {
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.callbackId = callbackId;
        callbackInfo.data = result;
        callbackInfo.error = null;
        excuteCallbackOnMainThread(callbackInfo);
    }


}
