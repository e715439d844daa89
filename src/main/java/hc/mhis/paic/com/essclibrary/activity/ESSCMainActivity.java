/*
 * Hosts a WebView that loads the URL handed to start and exposes this activity's public
 * @JavascriptInterface methods to page script under the name "Native". Most page calls pass a JSON
 * string with a "callBack" function name. The activity does the native work (device info,
 * environment check, scan, face check) and replies by loading
 * "javascript:Hybrid.<callBack>('<json>')". Bridge methods run on a WebView background thread, so
 * WebView and UI work is posted to MsgHandler; scan results return on the main thread in
 * onActivityResult. Results for the host app go through the static ESSCCallBack, and teardown
 * happens in onPause once the activity is finishing.
 */
package hc.mhis.paic.com.essclibrary.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import essclib.esscpermission.Action;
import essclib.esscpermission.AndPermission;
import essclib.esscpermission.runtime.Permission;
import essclib.pingan.ai.request.biap.Biap;
import essclib.pingan.ai.request.biap.bean.CheckPhotoReultBean;
import essclib.pingan.ai.request.biap.bean.H5CallBackBean;
import essclib.pingan.ai.request.biap.bean.ScanCodeReultBean;
import essclib.pingan.ai.request.biap.net.LogUtils;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.R;
import hc.mhis.paic.com.essclibrary.configuration.EsscWebChromeClient;
import hc.mhis.paic.com.essclibrary.configuration.EsscWebViewClient;
import hc.mhis.paic.com.essclibrary.dialog.MapSelectDialog;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;
import hc.mhis.paic.com.essclibrary.listener.PayCallBack;
import hc.mhis.paic.com.essclibrary.listener.PingAnFaceLitener;
import hc.mhis.paic.com.essclibrary.utils.CheckhasCameraUtils;
import hc.mhis.paic.com.essclibrary.utils.DevicMsgUtil;
import hc.mhis.paic.com.essclibrary.utils.DownLoadAndShareUtil;
import hc.mhis.paic.com.essclibrary.utils.MapUtil;
import hc.mhis.paic.com.essclibrary.utils.PayEnvironmentCheckUtil;
import hc.mhis.paic.com.essclibrary.utils.ScreenShotUtil;
import hc.mhis.paic.com.essclibrary.utils.ScreenUtil;
import hc.mhis.paic.com.essclibrary.utils.TellPhoneUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页面Activity
 */
public class ESSCMainActivity extends ESSCBaseActivity implements PingAnFaceLitener, PayCallBack {
    /**
     * Bound in bindID. It carries both the page and every reply script, and destoryWebView
     * destroys it when the activity finishes.
     */
    private WebView webView;
    private EsscWebViewClient mEsscWebViewClient;
    private TextView mtvTitle;
    private ImageView mIvBack;
    private RelativeLayout title;
    private ProgressBar progressBar;
    private EsscWebChromeClient mEsscWebChromeClient;

    /**
     * Static so that start can set it before any instance exists; every instance shares it.
     * onPause clears it when finishing, after which results from the page are dropped.
     */
    private static ESSCCallBack esscCallBackL;
    /**
     * "1" makes the back icon and back key step through history; any other value closes the SDK.
     * Starts at "2" to match the close icon set in initView.
     */
    private String mBackFlag = "2";
    /**
     * Holds the page's callback name between a request and its later reply. The posted runnable
     * reads this field when it runs, so it uses whatever value the field holds then.
     */
    private String phoneIDDef;
    /**
     * Set by esscJSCallNativeScan and read in onActivityResult when the scan result returns.
     */
    private String scanDef;
    /**
     * Set by H5CallFace and read in onResult; it keeps its old value when a face request has no
     * callBack.
     */
    private String faceDef;
    private String url;
    /**
     * Makes onStart load url only once; later URLs arrive through onNewIntent.
     */
    private boolean isFirst = true;
    private MapSelectDialog mMapSelectDialog;

    /**
     * 获取系统信息的方法
     */
    @JavascriptInterface
    public void esscJSCallNativePhoneInfo(String phoneInfo) {
        getSystemInfo(phoneInfo);
    }


    /**
     * 获取系统唯一识别码的方法
     *
     * @param idMsg
     */
    @JavascriptInterface
    public void esscJSCallNativeDevicID(String idMsg) {
        // Expects input like {"callBack":"onId"}. If the ID is "abc", the reply is
        // javascript:Hybrid.onId('{"result":"abc"}'); the single quotes make the JSON a JS string
        // literal.
        LogUtils.e("ID", idMsg);
        try {
            Map idMap = JSONObject.parseObject(idMsg, Map.class);
            phoneIDDef = (String) idMap.get("callBack");
            LogUtils.e("ID", phoneIDDef);
            String Id = DevicMsgUtil.getDevicID(ESSCMainActivity.this);
            Map idmap = new HashMap();
            idmap.put("result", Id);
            final String json = "'" + JSONObject.toJSONString(idmap, SerializerFeature.WriteMapNullValue) + "'";
            LogUtils.e("idjson", json);
            //在主线程中调用JS
            if (!TextUtils.isEmpty(phoneIDDef)) {
                // Posted because loadUrl must run on the main thread, not on the bridge thread.
                getMsgHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        final String js = "javascript:Hybrid." + phoneIDDef + "(" + json + ")";
                        webView.loadUrl(js);
                    }
                });
            }
        } catch (Exception e) {
            // Null or non-JSON input, or a non-string callBack, lands here; it is only logged and
            // the page gets no reply.
            LogUtils.e("ID", "获取设备唯一ID失败");
        }


    }

    /**
     * 判断环境是否安全的方法
     */
    @JavascriptInterface
    public void esscJSCallNativeEnviIsSafe(String netconfig) {
        h5CheckNetEnvil(netconfig);
    }

    /**
     * 设置截屏权限的方法
     */
    @JavascriptInterface
    public void esscJSCallNativeBanScreenShots(String screenShotAction) {
        try {
            LogUtils.e("ScreenShot", screenShotAction);
            // Only "action" is read, and it is passed unchanged to ScreenShotUtil on the main
            // thread. No reply is sent to the page.
            Map map = JSONObject.parseObject(screenShotAction, HashMap.class);
            final String actionjson = (String) map.get("action");
            //调用主线程
            getMsgHandler().post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.e("ScreenShot", actionjson);
                    ScreenShotUtil.NotorAllowSceenShot(ESSCMainActivity.this, actionjson);
                }
            });

        } catch (Exception e) {
            LogUtils.e("ScreenShot", e.toString() + "ScreenShot");
        }

    }

    /**
     * 打开本地地图的方法
     */
    @JavascriptInterface
    public void esscJSCallNativeOpenLocalMap(String mapMsg) {
        try {
            // h5PushMap throws on malformed JSON; this catch keeps the bridge call from failing.
            h5PushMap(mapMsg);
        } catch (Exception e) {
            LogUtils.e("mapError", e.toString() + "mapError");
        }

    }

    /**
     * 拨打电话的方法
     */
    @JavascriptInterface
    public void esscJSCallNativeCallPhone(String jsonMsg) {
        try {
            LogUtils.e("phone", jsonMsg);
            // The number comes from "phoneNo". A parse failure or a missing key is only logged.
            Map phoneMap = JSONObject.parseObject(jsonMsg, HashMap.class);
            String phone = (String) phoneMap.get("phoneNo");
            TellPhoneUtil.toTell(ESSCMainActivity.this, phone, "2");
        } catch (Exception e) {
            LogUtils.e("phoneError", e.toString() + "phoneError");
        }

    }

    /**
     * 保存影像的方法
     */
    @JavascriptInterface
    public void esscJSCallNativeDownloadPdf(String pdfUrl) {
        // Runs only after the storage permission is granted; see h5DSFile.
        h5DSFile(pdfUrl);
    }

    /**
     * 关闭单个H5的方法
     */
    @JavascriptInterface
    public void esscJSCallNativeCloseSDK(String msg) {
        closeSDKBack();

    }

    /**
     * 唤起人脸识别的方法
     */
    @JavascriptInterface
    public void esscJSCallNativePAFace(String facestr) {
        LogUtils.e("--------------jscallface--------");
        // Camera checks and callback handling happen in H5CallFace before the face flow starts.
        H5CallFace(facestr);
    }

    /**
     * 唤起扫码的方法
     */
    @JavascriptInterface
    public void esscJSCallNativeScan(String scanDefStr) {
        LogUtils.e("code", scanDefStr);
        try {
            // Only the callback name is stored here. The result arrives later in onActivityResult
            // with request code 1, where this name is invoked. Any failure shows a toast instead.
            Map codeMap = JSONObject.parseObject(scanDefStr, Map.class);
            scanDef = (String) codeMap.get("callBack");
            LogUtils.e("code", scanDef);
            EsscSDK.getInstance().startScanCode(ESSCMainActivity.this);
        } catch (Exception e) {
            showShortToast("扫一扫暂时无法使用");
        }

    }

    /**
     * 修改屏幕亮度的方法
     */
    @JavascriptInterface
    public void esscJSCallNativeScreenBright(String param) {
        LogUtils.e("light", param);
        // Empty input is ignored, and a parse failure is swallowed without a log.
        if (TextUtils.isEmpty(param)) return;
        try {
            H5CallBackBean callBackBean = JSONObject.parseObject(param, H5CallBackBean.class);
            final String action = callBackBean.getAction();
            getMsgHandler().post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.e("light", "" + action);
                    ScreenUtil.setActivityBrightness(action, ESSCMainActivity.this);
                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * 设置返回/关闭图标的方法
     */
    @JavascriptInterface
    public void esscJSCallNativeCloseIcon(String actionCallBack) {
        LogUtils.e("bridge", actionCallBack);
        // Empty input resets to the default close behaviour and icon.
        if (TextUtils.isEmpty(actionCallBack)) {
            //默认
            mBackFlag = "2";
            showBackIcon(mBackFlag);
            return;
        }
        try {
            H5CallBackBean callBackBean = JSONObject.parseObject(actionCallBack, H5CallBackBean.class);
            String flag = callBackBean.getFlag();
            //flag为空时不处理
            if (!TextUtils.isEmpty(flag)) {
                mBackFlag = flag;
                showBackIcon(flag);
            }

        } catch (Exception e) {
            mBackFlag = "2";
            showBackIcon(mBackFlag);
        }

    }

    /**
     * H5回传结果的方法
     */
    @JavascriptInterface
    public void esscJSCallNativeActionType(String jsonString) {
        LogUtils.e("resultfromH5", jsonString);
        // With no host callback, the page's result is dropped. The "callBack" key is removed
        // before forwarding, so {"actionType":"1","callBack":"f"} reaches the host as
        // {"actionType":"1"}. If parsing fails, the raw string is forwarded instead.
        if (esscCallBackL != null) {
            try {
                Map resultMap = JSONObject.parseObject(jsonString, Map.class);
                resultMap.remove("callBack");
                String data = JSONObject.toJSONString(resultMap);
                LogUtils.e("callback", data);
                esscCallBackL.onESSCResult(data);
            } catch (Exception e) {
                LogUtils.e("callbackError", e.toString());
                esscCallBackL.onESSCResult(jsonString);
            }

        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.essc_activity_main;
    }

    /**
     * 绑定控件
     */
    private void bindID() {
        // Must run before initWebView and before the click listener is set, since both use these
        // fields.
        webView = (WebView) findViewById(R.id.essc_web_content);
        title = (RelativeLayout) findViewById(R.id.rl_toolbar);
        mtvTitle = (TextView) findViewById(R.id.tv_title);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        progressBar = (ProgressBar) findViewById(R.id.progress);
    }

    @Override
    protected void baseInit(Bundle savedInstanceState) {
        // url is read before initView so that it is set when onStart loads it. initPermission only
        // starts the location request and does not wait for it.
        EsscSDK.addDestoryActivity(ESSCMainActivity.this, "ess");
        url = getIntent().getStringExtra("url");
        initPermission();
        initView();
        LogUtils.e("-------------onCreate--------------");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When this existing instance receives a new intent, the new URL is loaded directly,
        // because onStart loads only once. Nothing is loaded when the URL is empty or isMainThread
        // returns false.
        super.onNewIntent(intent);
        LogUtils.e("-------------onNewIntent--------------");
        url = intent.getStringExtra("url");
        if (!TextUtils.isEmpty(url) && EsscSDK.getInstance().isMainThread()) {
            if (webView != null) {
                webView.loadUrl(url);
            }
        }

    }

    /**
     * 判断手机摄像头后唤起人脸识别
     */
    private void H5CallFace(String result) {
        // Face type "5" needs a back camera; any other or missing type needs a front camera.
        // Without the required camera, the flow stops with a toast. The full JSON goes to
        // startPaFace, and this activity receives the result in onResult.
        if (TextUtils.isEmpty(result)) {
            showShortToast("人脸识别暂时不可用");
            return;
        }
        LogUtils.e("faceparam", result);
        try {
            Map faceMap = JSONObject.parseObject(result, HashMap.class);
            String callBack = (String) faceMap.get("callBack");
            LogUtils.e("facecall", callBack);
            String faceType = (String) faceMap.get("faceType");
            LogUtils.e("facetype", faceType);
            if (!TextUtils.isEmpty(faceType) && faceType.equals("5")) {
                boolean is = CheckhasCameraUtils.hasBackFacingCamera();
                if (!is) {
                    showLongToast("该设备无后置摄像头，人脸识别暂不可用");
                    return;
                }
            } else {
                boolean is = CheckhasCameraUtils.hasFrontFacingCamera();
                if (!is) {
                    showLongToast("该设备无前置摄像头，人脸识别暂不可用");
                    return;
                }
            }
            // faceDef is overwritten only by a non-empty name, so an earlier callback name is
            // otherwise reused.
            if (!TextUtils.isEmpty(callBack)) {
                faceDef = callBack;
            }
            EsscSDK.getInstance().startPaFace(ESSCMainActivity.this, result, this);
        } catch (Exception e) {
            showShortToast("人脸识别暂时不可用");
            LogUtils.e("faceError", e.toString());
        }

    }


    /**
     * 初始化页面，判断是否设置了主题色
     */
    private void initView() {
        Biap.getInstance().postPublicKey();
        bindID();
        //开启硬件加速
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Each theme colour is applied only when the base activity has one set. The back icon
        // starts as the close icon, which matches the default mBackFlag of "2".
        if (!TextUtils.isEmpty(mTitleColor)) {
            setTitleandStateColor(title);
        }
        if (!TextUtils.isEmpty(mTextColor)) {
            setTextsColor(mtvTitle);
        }
        if (!TextUtils.isEmpty(mBackIconColor)) {
            setBackIconColor(mIvBack, R.mipmap.essc_iv_close);
        }
        // Needs webView from bindID, so it follows bindID.
        initWebView();
        //设置点击事件
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                canGoBack();
            }
        });
        // Registers as the pay callback so onpulldesk receives desk URLs; onPause unregisters it.
        EsscSDK.getInstance().setmPayCallBack(ESSCMainActivity.this);
        LogUtils.e("绑定收银台");
    }

    /**
     * 点击关闭按钮
     */
    private void canGoBack() {
        // Only "1" walks history; "2" and any unknown flag close the SDK.
        switch (mBackFlag) {
            case "1":
                canBack();
                break;
            case "2":
                closeSDKBack();
                break;
            default:
                closeSDKBack();
                break;
        }

    }

    /**
     * 点击回退按钮
     */
    private void canBack() {
        // When no history is left, the WebView is destroyed and then the SDK is closed.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            webView.destroy();
            closeSDKBack();
        }
    }


    /**
     * WebView 初始化
     */
    private void initWebView() {
        webView.setBackgroundResource(R.color.white);
        WebSettings settings = webView.getSettings();

        //关闭webView调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Turns off remote debugging of WebView contents for the whole app process.
            WebView.setWebContentsDebuggingEnabled(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {

            settings.setDomStorageEnabled(true);

        }
        settings.setDatabaseEnabled(true);

        settings.setUseWideViewPort(true);//关键点

        settings.setLoadWithOverviewMode(true);

        // Pages are never served from the cache, so each load goes to the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);  //不使用缓存

        settings.setJavaScriptEnabled(true);

        settings.setAllowFileAccess(true); // 允许访问文件

        settings.setAllowContentAccess(true);

        settings.setGeolocationEnabled(true);

        settings.setSavePassword(false);


        if (Build.VERSION.SDK_INT >= 16) {
            // Pages loaded from file URLs cannot read other file URLs.
            settings.setAllowFileAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= 16) {
            // Pages loaded from file URLs cannot make requests to other origins.
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= 14) {
            // Fixes text zoom at 100 so the system font size does not rescale pages.
            settings.setTextZoom(100);
        }


        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // An https page will not load http subresources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }


        // A fixed marker is appended with no separator so the page can tell it runs inside this
        // client.
        String ua = settings.getUserAgentString();
        //添加userAgent  以便H5区分来源
        String userAgent = ua + "JinbaoxinClient";
        settings.setUserAgentString(userAgent);
        // 绑定Java与JavaScript交互的方法 参数：对象 名称，这里名称为Native，在H5中通过window.Native调起Android本地的方法
        webView.addJavascriptInterface(ESSCMainActivity.this, "Native");
        //设置Web视图
        mEsscWebViewClient = new EsscWebViewClient(ESSCMainActivity.this, esscCallBackL);
        webView.setWebViewClient(mEsscWebViewClient);
        mEsscWebChromeClient = new EsscWebChromeClient(progressBar, mtvTitle, ESSCMainActivity.this);
        webView.setWebChromeClient(mEsscWebChromeClient);
        LogUtils.e("绑定webchromeclient");
        // A download listener is installed only when the SDK provides one.
        if (EsscSDK.getInstance().getWebViewDownLoadListener() != null) {
            LogUtils.e("download", "传入");
            webView.setDownloadListener(EsscSDK.getInstance().getWebViewDownLoadListener());
        }

    }


    /**
     * H5传给Native 根据参数1控制白色返回按钮状态
     */
    private void showBackIcon(final String flag) {
        // Posted because callers run on the bridge thread. "1" shows the back arrow, anything else
        // shows the close icon, and the icon is tinted only when a colour is configured.
        getMsgHandler().post(new Runnable() {
            @Override
            public void run() {
                if (flag.equals("1")) {
                    if (!TextUtils.isEmpty(mBackIconColor)) {
                        setBackIconColor(mIvBack, R.mipmap.essc_iv_back);
                    } else {
                        mIvBack.setImageResource(R.mipmap.essc_iv_back);
                    }
                } else {
                    if (!TextUtils.isEmpty(mBackIconColor)) {
                        setBackIconColor(mIvBack, R.mipmap.essc_iv_close);
                    } else {
                        mIvBack.setImageResource(R.mipmap.essc_iv_close);
                    }
                }
            }
        });

    }

    @Override
    @RequiresApi(api = 16)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the scan result. Backslashes are escaped before single quotes, so the
        // backslashes added for quotes are not doubled. For example, it's becomes it\'s inside the
        // '...' literal. No post is needed because this runs on the main thread.
        if (requestCode == 1) {
            if (data != null) {
                ScanCodeReultBean reultBean = (ScanCodeReultBean) data.getSerializableExtra("scanresult");
                if (reultBean != null && !TextUtils.isEmpty(scanDef)) {
                    final String json = "'" + String.valueOf(JSONObject.toJSON(reultBean)).replace("\\", "\\\\").replace("'", "\\'") + "'";
                    LogUtils.e("coderesult", json);
                    final String js = "javascript:Hybrid." + scanDef + "(" + json + ")";
                    webView.loadUrl(js);
                }
            }

        }
        //上传图片回调
        if (mEsscWebChromeClient != null) {
            try {
                mEsscWebChromeClient.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                LogUtils.e("uploadError1", e.toString());
                mEsscWebChromeClient.ErrorCancle();
            }

        }

    }


    @Override
    public void onResult(CheckPhotoReultBean checkPhotoReultBean) {
        LogUtils.e("type", "result");
        if (checkPhotoReultBean != null) {
            final String json = "'" + JSONObject.toJSONString(checkPhotoReultBean, SerializerFeature.WriteMapNullValue) + "'";
            if (!TextUtils.isEmpty(faceDef)) {
                LogUtils.e("方法", "" + faceDef);
                getMsgHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        final String js = "javascript:Hybrid." + faceDef + "(" + json + ")";
                        webView.loadUrl(js);
                    }
                });
            }

        }
    }


    /**
     * 检查手机是否有多个APP可以打开地图
     */
    private void h5PushMap(String mapJson) {
        // "addressName" goes to the dialog along with the installed map apps. An empty or null
        // list shows a toast instead. A parse error propagates to the caller.
        LogUtils.e("map", mapJson);
        Map mapParams = JSONObject.parseObject(mapJson, HashMap.class);
        String map = (String) mapParams.get("addressName");
        ArrayList<String> mapList = MapUtil.mapAppList(ESSCMainActivity.this);
        if (mapList != null && mapList.size() > 0) {
            mMapSelectDialog = new MapSelectDialog(mapList, map);
            mMapSelectDialog.show(getFragmentManager(), null);

        } else {
            showLongToast("未检测到可用的地图，建议您安装百度地图、高德地图后再次尝试");
        }

    }


    /**
     * Overrides nothing and is used only to post runnables. It is built while the activity is
     * constructed, so it runs them on the main thread. It holds the activity only weakly.
     */
    private static class MsgHandler extends Handler {
        WeakReference<ESSCMainActivity> actReference;

        public MsgHandler(ESSCMainActivity mainActivity) {
            actReference = new WeakReference<>(mainActivity);
        }


    }

    private MsgHandler handler = new MsgHandler(this);

    /**
     * Recreates the handler if the field is null, so callers always get a non-null handler.
     */
    private MsgHandler getMsgHandler() {
        if (handler == null) {
            LogUtils.e("mainhandler", "新建msghandler");
            handler = new MsgHandler(this);
            return handler;
        } else {
            LogUtils.e("mainhandler", "返回默认");
            return handler;
        }
    }

    /**
     * 下载影像文件
     */
    private void h5DSFile(final String url) {
        // On grant, the download util gets the WebView and the handler so it can reply on the main
        // thread. On denial, only a toast is shown.
        AndPermission.with(this)
                .runtime()
                .permission(Permission.Group.STORAGE)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        DownLoadAndShareUtil.downLoadAndShareFile(url, webView, getMsgHandler(), ESSCMainActivity.this);
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(@NonNull List<String> permissions) {
                        showShortToast("请先赋予权限");
                    }
                })
                .start();
    }

    /**
     * 判断手机环境安不安全
     * 网络检测
     * 代理检测
     * root检测
     * xposed检测
     */
    private void h5CheckNetEnvil(String netParm) {
        try {
            LogUtils.e("EnviIsSafe", netParm);
            // The callback name is captured in a final local, so later calls cannot change it
            // before the runnable runs. The reply holds the booleans root, delegate and
            // capturePackage, plus netReach as a string; a state of 1 becomes "1".
            Map netMap = JSONObject.parseObject(netParm, Map.class);
            final String EnviIsSafeDef = (String) netMap.get("callBack");
            int netReach = PayEnvironmentCheckUtil.getNetWorkState(ESSCMainActivity.this);
            boolean root = PayEnvironmentCheckUtil.isAppRoot();
            boolean delegate = PayEnvironmentCheckUtil.isWifiProxy(ESSCMainActivity.this);
            boolean capturePackage = PayEnvironmentCheckUtil.isXposedExists();
            LogUtils.e("check", "" + netReach + "----" + root + "----" + delegate + "----" + capturePackage);
            Map netIssafe = new HashMap();
            netIssafe.put("root", root);                       //root判断
            netIssafe.put("netReach", "" + netReach);        //网络状态
            netIssafe.put("delegate", delegate);                    //是否通过wifi代理联网
            netIssafe.put("capturePackage", capturePackage);          //是否存在xposed
            final String json = "'" + JSONObject.toJSONString(netIssafe, SerializerFeature.WriteMapNullValue) + "'";
            LogUtils.e("EnviIsSafe", json);
            //切换到主线程回调
            if (!TextUtils.isEmpty(EnviIsSafeDef)) {
                getMsgHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        final String js = "javascript:Hybrid." + EnviIsSafeDef + "(" + json + ")";
                        webView.loadUrl(js);
                    }
                });
            }

        } catch (Exception e) {
            LogUtils.e("EnviIsSafe", e.toString() + "EnviIsSafe");
        }

    }

    /**
     * H5调用获取设备信息的方法
     *
     * @param phoneInfo
     */
    private void getSystemInfo(String phoneInfo) {
        LogUtils.e("PhoneInfo", phoneInfo);
        try {
            // equipmentNumber is the brand and model joined with no separator. It becomes
            // "Simulator" when the emulator check returns true, and falls back to brand plus model
            // if that check throws.
            Map infoMap = JSONObject.parseObject(phoneInfo, Map.class);
            final String phoneInfoDef = (String) infoMap.get("callBack");
            LogUtils.e("PhoneInfo", phoneInfoDef);
            final String deviceBrand = DevicMsgUtil.getDeviceBrand();
            final String system = DevicMsgUtil.getSystemModel();
            String equipmentNumber = deviceBrand + system;
            LogUtils.e("PhoneInfo", equipmentNumber);
            String operatingSystemVersion = DevicMsgUtil.getSystemVersion();
            LogUtils.e("PhoneInfo", operatingSystemVersion);
            String versionSDK = DevicMsgUtil.getSDKVersion();
            LogUtils.e("PhoneInfo", versionSDK);
            String versionPASDK = DevicMsgUtil.getFaceSDKVersion();
            LogUtils.e("PhoneInfo", versionPASDK);
            Map deviceMap = new HashMap();
            try {
                boolean isSi = DevicMsgUtil.checkIsNotRealPhone(ESSCMainActivity.this);
                LogUtils.e("模拟器", "" + isSi);
                if (isSi) {
                    deviceMap.put("equipmentNumber", "Simulator");
                } else {
                    deviceMap.put("equipmentNumber", equipmentNumber);
                }
            } catch (Exception e) {
                LogUtils.e("模拟器", e.toString());
                deviceMap.put("equipmentNumber", equipmentNumber);
            }
            deviceMap.put("operatingSystemVersion", operatingSystemVersion);
            deviceMap.put("versionSDK", versionSDK);
            deviceMap.put("versionPASDK", versionPASDK);
            final String json = "'" + JSONObject.toJSONString(deviceMap, SerializerFeature.WriteMapNullValue) + "'";
            LogUtils.e("PhoneInfo", json);
            //切换到主线程回调
            if (!TextUtils.isEmpty(phoneInfoDef)) {
                getMsgHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        final String js = "javascript:Hybrid." + phoneInfoDef + "(" + json + ")";
                        webView.loadUrl(js);
                    }
                });
            }

        } catch (Exception e) {
            LogUtils.e("PhoneInfo", "获取设备信息失败" + e.toString());
        }

    }

    @Override
    public void onpulldesk(String deskUrl) {
        // A desk URL is loaded only when isMainThread returns true and the WebView still exists;
        // otherwise it is ignored.
        if (EsscSDK.getInstance().isMainThread()) {
            if (webView != null) {
                webView.loadUrl(deskUrl);
            }
        }

    }


    /**
     * 申请定位权限
     */
    private void initPermission() {
        // The location permission is requested at startup. Both outcomes are only logged and do
        // not change the flow.
        AndPermission.with(this)
                .runtime()
                .permission(Permission.Group.LOCATION)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        LogUtils.e("同意权限");
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(@NonNull List<String> permissions) {
                        LogUtils.e("拒绝权限");
                    }
                })
                .start();


    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            // Undoes pauseTimers from onPause. Those timers are process-wide, so they cover every
            // WebView in the app.
            webView.resumeTimers();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the first onStart loads the URL, so returning from the background does not reload
        // the page.
        if (isFirst) {
            isFirst = false;
            webView.loadUrl(url);
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.pauseTimers();
        }
        // Teardown runs only when finishing. The WebView is destroyed first, then pending
        // runnables are removed so none touch it. After that the pay callback and the static host
        // callback are released, and the dialog is dismissed.
        if (isFinishing()) {
            LogUtils.e("退出退出退出");
            destoryWebView();
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            EsscSDK.getInstance().setmPayCallBack(null);
            LogUtils.e("解绑收银台");
            if (esscCallBackL != null) {
                esscCallBackL = null;
            }
            if (mMapSelectDialog != null) {
                mMapSelectDialog.dismiss();
                mMapSelectDialog = null;
            }
        } else {
            LogUtils.e("不是退出不是退出");
        }

    }

    /**
     * 释放内存
     */
    private void destoryWebView() {
        if (webView != null) {
            // onPause paused the process-wide timers just before this call, so they are resumed
            // before this WebView is destroyed.
            webView.resumeTimers();
            ViewParent parent = webView.getParent();
            // The WebView is detached from its parent before it is destroyed.
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            //退出时调用此方法
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }
        if (mEsscWebViewClient != null) {
            mEsscWebViewClient = null;
        }
        if (mEsscWebChromeClient != null) {
            mEsscWebChromeClient = null;
            LogUtils.e("解绑webchromeclient");
        }
    }


    @Override
    protected void onDestroy() {
        LogUtils.e("-------------onDestory--------------");
        super.onDestroy();
    }

    //关闭sdk回退给结果
    private void closeSDKBack() {
        // Sends the host the fixed result {"actionType":"111"} before asking the SDK to close. If
        // no host callback is set, only the close happens.
        if (esscCallBackL != null) {
            esscCallBackL.onESSCResult("{\"actionType\":\"111\"}");
        }
        EsscSDK.getInstance().closeSDK();
    }

    /**
     * Stores the callback statically, then starts the activity with the URL in the "url" extra
     * that baseInit and onNewIntent read.
     */
    public static void start(Context context, String surl, ESSCCallBack callBack) {
        esscCallBackL = callBack;
        Intent intent = new Intent(context, ESSCMainActivity.class);
        intent.putExtra("url", surl);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same rule as the back icon, so history or closing depends on
        // mBackFlag.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            canGoBack();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

}
