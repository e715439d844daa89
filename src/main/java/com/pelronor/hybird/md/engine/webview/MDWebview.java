/*
 * Extends WebView into the page host for this hybrid engine. Construction sets up the web
 * settings, a chrome client for file picking and fullscreen video, a HybridWebViewClient, a
 * download handler and an MDModuleManager bound to this view. Pages load through loadUrl, which
 * either posts straight to loadUrlInternal (window mode) or goes through shouldOverrideUrlLoading;
 * both paths send the stored header map. WindowParam objects and JSON config tune bounce, zoom,
 * scroll bars, long-press and background after creation. Touch and scroll callbacks become named
 * events for the activity's fragment manager, and onPageFinished injects window and frame
 * variables into the page.
 */
package com.pelronor.hybird.md.engine.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.pelronor.HybridWebViewClient;
import com.pelronor.MDModuleManager;
import com.pelronor.MDWebChromeClient;
import com.pelronor.ScriptInjector;
import com.pelronor.hybird.md.engine.entity.AppSetting;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.MDProgress;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.util.MDBuildConfigUtil;
import com.pelronor.hybird.md.engine.util.MDConfigLoad;
import com.pelronor.hybird.md.engine.util.MDConstants;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.util.MDNativeUtils;
import com.pelronor.hybird.md.engine.util.MDResourcesUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.util.MDViewUtil;
import com.pelronor.hybird.md.engine.util.MDWebPathUtil;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;
import com.pelronor.hybird.md.engine.webview.pullrefresh.Mode;
import com.pelronor.hybird.md.engine.window.MDActivity;
import com.pelronor.hybird.md.engine.window.MDWindow;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MDWebview extends WebView {
    /**
     * Pull-to-refresh container around this view. disableBounces and setBounces dereference it, so
     * setMdBrowser must run before setBounces, setWebivewInfo or a "bounces" key in
     * setWebviewAttr.
     */
    private MDBrowser mdBrowser;
    /**
     * Owning window. The frame-mode branch of onPageFinished and the slidBackEnabled key in
     * setWebviewAttr dereference it.
     */
    private MDWindow mdWindow;
    /**
     * Kept apart from activity because the AttributeSet constructor sets only this field.
     * Build-config reads, the web client and the download handler use it.
     */
    private Context context;
    private MDProgress mdProgress;
    private String pageParams;
    private String windowName;
    /**
     * True for a window's main page and false for a frame. It decides how loadUrl dispatches,
     * which bounce flag setWebivewInfo applies, and which variables onPageFinished injects.
     */
    private boolean windowMode;
    /**
     * One-shot flag. While it is set, the next loadUrl for a widget-path URL is skipped and the
     * flag is cleared.
     */
    private boolean fromCache;
    /**
     * Raw frame size in pixels. onPageFinished converts it with toRelativeWH before injecting it.
     */
    private int frameWidth;
    private int frameHeight;
    private MDActivity activity;
    public View.OnScrollChangeListener listener;
    /**
     * Maps an event type to its registered callback. It holds one entry per type, so registering a
     * type again replaces the earlier callback.
     */
    private HashMap<String, CallbackInfo> callbackEvents;
    /**
     * Touch-down position and time are captured on ACTION_DOWN and compared on ACTION_UP to detect
     * swipes.
     */
    private float touchDownX;
    private float touchDownY;
    long touchDownTime;
    /**
     * Static so the activity's result handling can read where the camera was told to write the
     * photo. Each openCamera call overwrites it.
     */
    public static Uri imageUri;
    private MDModuleManager mdModuleManager;
    /**
     * The long-click listener returns this value. True consumes the long press, so WebView's own
     * long-press handling does not run. An allowEdit of true clears it.
     */
    private boolean longPressBlocked=true;
    private HybridWebViewClient webClient;
    /**
     * Extra request headers sent with every loadUrlInternal call. It starts as null and is
     * replaced wholesale by setHeader.
     */
    public Map<String, String> header=null;
    /**
     * Reset on ACTION_DOWN and latched true once movement passes 10 px. It stays true until the
     * next down.
     */
    private boolean touchMoved=false;
    /**
     * One shared instance sizes both the video container and the video view inside it.
     */
    protected static final FrameLayout.LayoutParams matchParentParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * A non-null customView means fullscreen video is showing. showCustomView and hideCustomView
     * test it so fullscreen is neither stacked nor torn down twice.
     */
    private FrameLayout customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View customView;
    /**
     * Set by destroy. loadUrl and the posted loadUrlInternal both check it, because a posted load
     * can run after destroy.
     */
    private boolean destroyed;
    /**
     * Inflation constructor. It leaves activity and mdWindow null, so initView hands
     * MDModuleManager a null activity.
     */
    public MDWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public MDWebview(MDActivity context) {
        super(context);
        this.activity = context;
        this.context = context;
        initView();
    }

    public MDWebview(MDActivity activity, MDWindow window) {
        super(activity);
        this.activity = activity;
        this.mdWindow = window;
        // Must be assigned before initView, which reads context for the build-config flag and the
        // geolocation database path.
        this.context = activity;

        initView();
    }

    public void setMDWindow(MDWindow window) {
        this.mdWindow = window;
    }

    public MDBrowser getMdBrowser() {
        return mdBrowser;
    }

    /**
     * Attaching a browser resets its mode to NONE. Bounce stays off until setBounces(true) or a
     * window parameter turns it on.
     */
    public void setMdBrowser(MDBrowser mdBrowser) {
        this.mdBrowser = mdBrowser;
        disableBounces();
    }

    public MDModuleManager getMdModleManager() {
        return this.mdModuleManager;
    }

    /**
     * Settings are configured before the module manager exists, and debugging is enabled last.
     * callbackEvents is allocated here, so addEvent normally finds a map already in place.
     */
    private void initView() {
        setBackgroundColor(Color.TRANSPARENT);
        this.callbackEvents = new HashMap<String, CallbackInfo>();
        configureSettings(getSettings());
        // The manager gets this view both in its constructor and in init. On the inflation path
        // its activity argument is null.
        this.mdModuleManager = new MDModuleManager(activity,this);
        this.mdModuleManager.init(this);
        removeUnsafeJsInterfaces();
        enableDebugging();

    }

    @SuppressLint("NewApi")
    private void enableDebugging() {
        // Remote content debugging is switched on only in loader builds and only on API 19+, where
        // setWebContentsDebuggingEnabled exists. That setting is static, so it covers every
        // WebView in the process.
        if (MDConstants.ISAPPLOADER && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            setWebContentsDebuggingEnabled(true);
        }
    }

    private void disableBounces() {
        this.mdBrowser.setMode(Mode.NONE);
    }

    /**
     * Maps true to Mode.BOTH and false to Mode.NONE on the pull-refresh container.
     */
    public void setBounces(boolean bounces) {
        if (bounces) {
            this.mdBrowser.setMode(Mode.BOTH);
        } else {
            this.mdBrowser.setMode(Mode.NONE);
        }
    }

    /**
     * Reads a flag from the app's build config. A missing value gives false. A non-Boolean value
     * fails the cast, and that exception or any lookup error is caught and also gives false.
     */
    private boolean isBuildConfigEnabled(String key) {
        try {
            if (MDBuildConfigUtil.getBuildConfigValue(context, key) == null)
                return false;
            else
                return (Boolean) MDBuildConfigUtil.getBuildConfigValue(context, key);
        } catch (Exception e) {
            MDModlueUtil.log("getChecked异常：----->" + e.getLocalizedMessage());
            return false;
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void configureSettings(WebSettings webSettings) {


        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccess(true);
        if (isBuildConfigEnabled("checkAllowFile")) {
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        } else {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);

        // A wide viewport with overview mode makes pages honour their viewport meta tag. Pages
        // without one load zoomed out to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // Geolocation permission data is stored in the app-private "database" directory, the same
        // one given to setDatabasePath below.
        webSettings.setGeolocationDatabasePath(context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // Only the Android release and the device model vary in this string. The rest is fixed
        // text ending in the MDLIFE/2.0 token, which page scripts or servers can match on.
        String userAgent = "Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; en-us; "
                + Build.MODEL + " Build/FRF91) AppleWebKit/533.1 " + "(KHTML, like Gecko) Version/8.0 Mobile/13G35 Safari/601.1.46" + " MDLIFE/2.0";
        webSettings.setUserAgentString(userAgent);
        // Text zoom is pinned at 100 percent so page text keeps its authored size.
        webSettings.setTextZoom(100);
        webSettings.setAppCachePath(getContext().getDir("cache", Context.MODE_PRIVATE).getPath());
        webSettings.setDatabasePath(getContext().getDir("database", Context.MODE_PRIVATE).getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }




        // The listener reads longPressBlocked each time a long press arrives. Later changes from
        // setWebivewInfo or setWebviewAttr therefore apply without registering a new listener.
        this.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return longPressBlocked;
            }
        });
        this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.setHorizontalScrollBarEnabled(false);
        this.setWebChromeClient(new MDWebChromeClient() {

            // On API 23+ the chooser opens only if camera permission is already granted. Otherwise
            // the callback gets null at once, so the page sees no file chosen. Returning true
            // tells WebView that this client has taken ownership of the callback.
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                if (Build.VERSION.SDK_INT >= 23) {
                    int checkCameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
                    if (checkCameraPermission == PackageManager.PERMISSION_GRANTED) {
                        showFileChooserDialog(filePathCallback);
                    } else {
                        filePathCallback.onReceiveValue(null);
                    }
                } else {

                    showFileChooserDialog(filePathCallback);
                }
                return true;
            }

            // Stores the callback in the static MDActivity.filePathCallback so it outlives this
            // dialog. Each option starts an activity whose result returns to MDActivity under the
            // request code used in openAlbum, openCamera or uploadFile.
            private void showFileChooserDialog(ValueCallback<Uri[]> filePathCallback) {
                MDActivity.filePathCallback = filePathCallback;
                final BottomSheetDialog dialog = new BottomSheetDialog(activity);
                dialog.setCancelable(true);
                View view = LayoutInflater.from(activity).inflate(MDResourcesUtil.getResLayoutID("dialog_shoose_photo"), null);
                // Cancel fires on back or an outside tap, not on the dismiss() calls below.
                // Picking an option therefore leaves the callback in place for the activity
                // result. A plain cancel delivers null and clears the callback so the page is not
                // left waiting.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (MDActivity.filePathCallback != null) {
                            MDActivity.filePathCallback.onReceiveValue(null);
                            MDActivity.filePathCallback = null;
                        }
                    }
                });
                dialog.setContentView(view);
                dialog.show();
                view.findViewById(MDResourcesUtil.getResIdID("ll_pick_album")).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAlbum();
                        dialog.dismiss();
                    }
                });
                view.findViewById(MDResourcesUtil.getResIdID("ll_pick_camera")).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCamera();
                        dialog.dismiss();
                    }
                });
                view.findViewById(MDResourcesUtil.getResIdID("ll_pick_file")).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadFile();
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public View getVideoLoadingProgressView() {
                // An empty full-size frame is returned, so nothing is drawn while video buffers.
                FrameLayout frameLayout = new FrameLayout(activity);
                frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }
        });



        configureCookies(this, webSettings);


        webClient = new HybridWebViewClient(context);
        this.setWebViewClient(webClient);
        this.setDownloadListener(downloadListener);
    }

    private void configureCookies(WebView webView, WebSettings webSettings) {
        CookieManager.setAcceptFileSchemeCookies(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    /**
     * Downloads are not fetched in the app. The URL is handed to any activity that can view it and
     * is silently dropped when none resolves, which avoids ActivityNotFoundException.
     */
    private DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));
            if (intent.resolveActivity(MDWebview.this.context.getPackageManager()) != null) {
                MDWebview.this.context.startActivity(intent);
            }
        }
    };

    /**
     * Maps page-level orientation names to ActivityInfo constants and applies the result to the
     * activity. The same value is also recorded under both the "appOrientation" and "root" keys of
     * the shared static map. For example, "landscapeLeft" becomes SCREEN_ORIENTATION_LANDSCAPE.
     * Unrecognised names, including null, change nothing.
     */
    public void setSreenOrientation(String scrnOrientation) {

        if ("unknown".equals(scrnOrientation)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            MDConstants.orientationMap.put("appOrientation",
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            MDConstants.orientationMap.put("root", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if ("portrait".equals(scrnOrientation)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            MDConstants.orientationMap.put("appOrientation",
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            MDConstants.orientationMap.put("root", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("portraitUpsideDown".equals(scrnOrientation)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            MDConstants.orientationMap.put("appOrientation",
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            MDConstants.orientationMap.put("root", ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else if ("landscapeLeft".equals(scrnOrientation)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            MDConstants.orientationMap.put("appOrientation",
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            MDConstants.orientationMap.put("root", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else if ("landscapeRight".equals(scrnOrientation)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            MDConstants.orientationMap.put("appOrientation",
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            MDConstants.orientationMap.put("root",
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

        }
    }

    /**
     * If a custom view is already showing, the new request is refused by reporting it hidden.
     * Otherwise the view is wrapped in a black VideoContainer laid over the whole decor view. The
     * status bar is hidden and the activity is locked to reverse landscape, the "landscapeRight"
     * mapping.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        Window window = activity.getWindow();
        // The cast relies on the window's decor view being a FrameLayout.
        FrameLayout decor = (FrameLayout) window.getDecorView();

        customViewContainer = new VideoContainer(activity);
        customViewContainer.addView(view, matchParentParams);
        decor.addView(customViewContainer, matchParentParams);

        customView = view;
        setStatusBarVisibility(false);
        customViewCallback = callback;
        setSreenOrientation("landscapeRight");
    }

    /**
     * The container is removed and both fields are cleared before the callback is notified. If the
     * callback leads back into onHideCustomView, it therefore finds customView null and returns.
     * Portrait is restored whatever orientation was in effect before fullscreen.
     */
    private void hideCustomView() {

        if (customView == null) {
            return;
        }

        setStatusBarVisibility(true);
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        decor.removeView(customViewContainer);
        customViewContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();

        setSreenOrientation("portrait");
        setVisibility(View.VISIBLE);
    }

    private void setStatusBarVisibility(boolean visible) {
        // setFlags with FLAG_FULLSCREEN as the mask changes only that bit. A value of 0 clears it
        // and shows the status bar, and FLAG_FULLSCREEN sets it and hides the bar.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Consumes every touch that reaches the container, so taps on the fullscreen overlay never
     * fall through to the page underneath.
     */
    static class VideoContainer extends FrameLayout {
        public VideoContainer(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    /**
     * Back is handled in this order: leave fullscreen video, then go back in page history, then
     * fall through to the default handling. Returning true marks the key as consumed. Other keys
     * pass straight to WebView.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyUp(keyCode, event);
        }

        if (customView != null) {
            hideCustomView();
        } else if (canGoBack()) {
            goBack();
        } else {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    /**
     * Applies a window's parameters. Main pages use windowBounces and frames use bounces, so
     * mdBrowser must already be set. The background is painted only when the view has a parent.
     * bgColor wins, then the app setting's windowBackground, and white if both are empty or the
     * setting is missing.
     */
    public void setWebivewInfo(WindowParam windowParam) {

        this.setMdProgress(windowParam.progress);
        if (windowMode) {
            this.setBounces(windowParam.windowBounces);
        } else {
            this.setBounces(windowParam.bounces);
        }


        this.setHeader(windowParam.header);
        this.setHorizontalScrollBarEnabled(windowParam.hScrollBarEnabled);
        this.setVerticalScrollBarEnabled(windowParam.vScrollBarEnabled);
        this.setSupportZoom(windowParam.scaleEnabled);
        longPressBlocked = !windowParam.allowEdit;

        if(this.getParent() != null) {
            // The app configuration is loaded from the application context on every call.
            AppSetting appSetting = MDConfigLoad.loadConfigInfo(activity.getApplicationContext()).appSetting;

            if (!MDTextUtil.isEmpty(windowParam.bgColor))
                MDViewUtil.setViewBackground((View) this.getParent(), windowParam.bgColor);
            else {
                if (appSetting == null || MDTextUtil.isEmpty(appSetting.windowBackground))
                    ((View) this.getParent()).setBackgroundColor(Color.WHITE);
                else
                    MDViewUtil.setViewBackground((View) this.getParent(), appSetting.windowBackground);
            }
        }
    }

    /**
     * Zoom support and built-in controls are switched together, because WebView's pinch zoom works
     * only with built-in zoom controls enabled.
     */
    private void setSupportZoom(boolean supportZoom){
        WebSettings webSettings = this.getSettings();
        if(supportZoom) {
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
        }
        else {
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
        }
    }

    /**
     * Applies only the keys that are present, in the order written. A value of the wrong type
     * throws, and the exception is caught, so keys already applied stay applied and later keys are
     * skipped. For {"bounces":true,"vScrollBarEnabled":"x"}, bounce is set, "x" fails getBoolean,
     * and the scroll-bar, zoom, edit and swipe-back keys are never reached.
     */
    public void setWebviewAttr(JSONObject config_param) {
        try {
            if (config_param != null) {
                if (config_param.has("bounces")) {
                    boolean bounces = config_param.getBoolean("bounces");
                    this.setBounces(bounces);
                }
                if (config_param.has("bgColor")) {
                    String bgColor = config_param.getString("bgColor");
                    MDViewUtil.setViewBackground((View) this.getParent(), bgColor);
                }
                if (config_param.has("vScrollBarEnabled")) {
                    boolean vScrollBarEnabled = config_param.getBoolean("vScrollBarEnabled");
                    this.setVerticalScrollBarEnabled(vScrollBarEnabled);
                }
                if (config_param.has("hScrollBarEnabled")) {
                    boolean hscrollBarEnabled = config_param.getBoolean("hScrollBarEnabled");
                    this.setHorizontalScrollBarEnabled(hscrollBarEnabled);
                }
                if (config_param.has("scaleEnabled")) {
                    boolean scaleEnabled = config_param.getBoolean("scaleEnabled");
                    this.setSupportZoom(scaleEnabled);
                }
                if (config_param.has("allowEdit")) {
                    boolean allowEdit = config_param.getBoolean("allowEdit");
                    this.longPressBlocked = !allowEdit;
                }
                if (config_param.has("slidBackEnabled")) {
                    boolean slidBackEnabled = config_param.getBoolean("slidBackEnabled");
                    this.mdWindow.setSwipeBackEnable(slidBackEnabled);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // If the view is not hardware accelerated at attach time, a software layer is set before
        // the superclass attaches.
        if (Build.VERSION.SDK_INT >= 11 && !this.isHardwareAccelerated()) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        super.onAttachedToWindow();
    }

    @Override
    public boolean isHardwareAccelerated() {
        return super.isHardwareAccelerated();
    }


    /**
     * Gates run in order: a destroyed view drops the call, and a cached view skips one widget-path
     * URL and clears the flag. Window mode then posts the load, and any other view goes through
     * shouldOverrideUrlLoading. Posting with zero delay makes a main-thread caller return before
     * the load starts.
     */
    @Override
    public void loadUrl(final String url) {
        if (destroyed)
            return;

        if (isFromCache() && url.startsWith(MDWebPathUtil.URL_PATH_WIDGET)) {
            setFromCache(false);
            return;
        }
        if (windowMode) {
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadUrlInternal(url);
                }
            }, 0);
        } else {
            this.shouldOverrideUrlLoading(url);
        }
    }

    /**
     * Goes straight to WebView, bypassing the destroyed check, the cache skip and the stored
     * header map.
     */
    public void superLoadUrl(String url) {
        super.loadUrl(url);
    }

    /**
     * A plain method on this view that loadUrl calls for frames. URLs containing the scheme string
     * below go to an external app if one resolves and are otherwise dropped without loading. Every
     * other URL is posted to loadUrlInternal.
     */
    public void shouldOverrideUrlLoading(final String url) {

        if (url.contains("alipays://platformapi")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }

        } else {
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadUrlInternal(url);
                }
            }, 0);
        }

    }

    /**
     * Checked again because this runs from a posted Runnable, possibly after destroy. The current
     * header map goes with every load.
     */
    private void loadUrlInternal(String url) {

        if(destroyed)
            return;

        super.loadUrl(url, header);

    }

    @Override
    public void destroy() {
        // The flag is set first so any loads still queued by loadUrl become no-ops. Child views
        // are removed before the WebView is torn down.
        destroyed = true;
        removeAllViews();
        super.destroy();
    }

    public MDWindow getMDWindow() {
        return mdWindow;
    }

    public HashMap<String, CallbackInfo> getEvents() {
        return callbackEvents;
    }

    /**
     * Recreates the map if it is missing. Only the callback id is filled in, and the data and
     * error fields keep whatever CallbackInfo starts with.
     */
    public void addEvent(String eventType, String callbackFunc) {
        if (this.callbackEvents == null) {
            this.callbackEvents = new HashMap<String, CallbackInfo>();
        }
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.callbackId = callbackFunc;
        this.callbackEvents.put(eventType, callbackInfo);
    }

    public void removeEvent(String eventType) {
        if (this.callbackEvents != null) {
            this.callbackEvents.remove(eventType);
        }
    }

    /**
     * Returns the registered event types as a JSON array string, in the map's unspecified
     * iteration order. After addEvent("swipeleft","cb1") alone, the result is ["swipeleft"]. With
     * no events it returns "[]".
     */
    public String getEventListeners() {
        JSONArray jsonArray = new JSONArray();
        if (callbackEvents != null) {
            Set<String> calbackIds = callbackEvents.keySet();
            for (String key : calbackIds) {
                jsonArray.put(key);
            }
        }
        return jsonArray.toString();
    }

    /**
     * Sends the id, data and error, in that order, as a three-element array to ScriptInjector.
     * Null fields are passed through unchanged.
     */
    public void excuteCallback(CallbackInfo callbackInfo) {
        ScriptInjector.invokeCallback(this, new String[]{callbackInfo.callbackId, callbackInfo.data,
                callbackInfo.error});
    }

    public void excuteCallbackOnMainThread(final CallbackInfo callbackInfo) {

        ScriptInjector.invokeCallback(this, new String[]{callbackInfo.callbackId, callbackInfo.data,
                callbackInfo.error});
    }

    public String getPageParams() {
        return pageParams;
    }

    public void setPageParams(String pageParams) {
        this.pageParams = pageParams;
    }

    public String getName() {
        return windowName;
    }

    public void setName(String name) {
        this.windowName = name;
    }

    public void setHeader(Map<String, String> header) {
        this.header = header;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public boolean isWindow() {
        return windowMode;

    }

    public void setWindow(boolean isWindow) {
        this.windowMode = isWindow;
    }

    /**
     * Window mode injects its own name as winName and its own frame size as the window size. Frame
     * mode injects its name as frameName and takes the window's name and size from mdWindow's main
     * webview and browser. It then adds its own frame size. Both modes finish with pageParam and
     * appParam.
     */
    public void onPageFinished() {
        if (windowMode) {
            ScriptInjector.injectVariable(this, "winName", windowName);
            ScriptInjector.injectVariable(this, "winWidth", toRelativeWH(frameWidth));
            ScriptInjector.injectVariable(this, "winHeight", toRelativeWH(frameHeight));
        } else {
            ScriptInjector.injectVariable(this, "frameName", windowName);
            ScriptInjector.injectVariable(this, "winName", mdWindow.getMainWebview().getName());
            ScriptInjector.injectVariable(this, "winWidth", toRelativeWH(mdWindow.getMainMDBrowser().getWidth()));
            ScriptInjector.injectVariable(this, "winHeight",
                    toRelativeWH(mdWindow.getMainMDBrowser().getHeight()));
            ScriptInjector.injectVariable(this, "frameWidth", toRelativeWH(frameWidth));
            ScriptInjector.injectVariable(this, "frameHeight", toRelativeWH(frameHeight));
        }
        ScriptInjector.injectVariable(this, "pageParam", pageParams);
        ScriptInjector.injectVariable(this, "appParam",activity.getSchemeData());
    }

    /**
     * Converts a raw pixel size with MDNativeUtils.getRelativeWH and returns it as a string, the
     * form in which injected variables are passed.
     */
    private String toRelativeWH(int orginalValue) {
        return String.valueOf(MDNativeUtils.getRelativeWH(orginalValue, activity.getApplicationContext()));
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public void setFrameHeight(int frameHeight) {
        this.frameHeight = frameHeight;
    }

    public MDProgress getMdProgress() {
        return mdProgress;
    }

    public void setMdProgress(MDProgress mdProgress) {
        this.mdProgress = mdProgress;
    }

    /**
     * On API 11 through 18 only, removes three JavaScript interface names that the platform
     * WebView itself may register, so page scripts cannot call them. Later versions skip this
     * step.
     */
    private void removeUnsafeJsInterfaces() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                if (this != null) {
                    this.removeJavascriptInterface("searchBoxJavaBridge_");
                    this.removeJavascriptInterface("accessibility");
                    this.removeJavascriptInterface("accessibilityTraversal");
                }
            }
        }
    }

    /**
     * Forwards page-load progress to the HybridWebViewClient created in configureSettings, which
     * exists once construction finishes.
     */
    public void setProgress(int newProgress) {
        webClient.setProgress(newProgress);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass runs first, so WebView scrolling and link clicks happen whether or not
        // swipe tracking runs.
        boolean res = super.onTouchEvent(event);
        if (isClickable()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    touchDownTime = event.getEventTime();
                    touchMoved = false;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    float upX = event.getX();
                    float upY = event.getY();
                    long upTime = event.getEventTime();
                    float xlen = Math.abs(touchDownX - upX);
                    float ylen = Math.abs(touchDownY - upY);
                    long time = upTime - touchDownTime;
                    // The event goes to whichever window is on top at release time, looked up
                    // through the activity's fragment manager.
                    String windowName=activity.getMdFragmentManager().getTopWindowName();

                    // A swipe needs more than 100 px along an axis within 2000 ms. Down at
                    // (50,300) and up at (220,310) after 400 ms gives xlen 170, so swiperight
                    // fires. ylen is 10, so no vertical event fires. A long diagonal can fire one
                    // horizontal and one vertical event.
                    if (touchDownX < upX && xlen > 100 && time < 2000) {
                        activity.getMdFragmentManager().dispatchEvent("swiperight", windowName);
                    }

                    if (touchDownX > upX && xlen > 100 && time < 2000) {
                        activity.getMdFragmentManager().dispatchEvent("swipeleft", windowName);
                    }

                    if (touchDownY < upY && ylen > 100 && time < 2000) {
                        activity.getMdFragmentManager().dispatchEvent("swipedown", windowName);
                    }

                    if (touchDownY > upY && ylen > 100 && time < 2000) {
                        activity.getMdFragmentManager().dispatchEvent("swipeup", windowName);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    touchMoved = hasMovedBeyondSlop(event);
                    break;
                }
            }
        }
        // Returns true whenever the view is clickable, so the rest of the gesture, including
        // ACTION_UP, keeps arriving.
        return res || isClickable();
    }

    /**
     * ORing with the current flag keeps it latched once either axis has moved more than 10 px from
     * the down point.
     */
    private boolean hasMovedBeyondSlop(MotionEvent event) {
        return touchMoved ||
                Math.abs(event.getX() - touchDownX) > 10 || Math.abs(event.getY() - touchDownY) > 10;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Content height times scale gives the rendered page height in pixels, and height plus
        // scrollY gives the viewport's bottom edge. For content 2000 at scale 1.5, webcontent is
        // 3000. A 1200 px view at scrollY 1800 gives webnow 3000, a difference of 0, so
        // scrolltobottom fires.
        float webcontent = getContentHeight() * getScale();
        float webnow = getHeight() + getScrollY();
        String windowName=activity.getMdFragmentManager().getTopWindowName();

        // A zero threshold is raised to 1 in the shared constant before comparing, so "bottom"
        // means within 1 px. A negative threshold matches neither branch and turns the bottom
        // event off.
        if(MDConstants.THRESHOLDBOTTOM == 0){
            MDConstants.THRESHOLDBOTTOM = 1;

            if (Math.abs(webcontent - webnow) < MDConstants.THRESHOLDBOTTOM) {
                activity.getMdFragmentManager().dispatchEvent("scrolltobottom", windowName);
            }

        }
        else if (MDConstants.THRESHOLDBOTTOM >= 1){
            if (Math.abs(webcontent - webnow) < MDConstants.THRESHOLDBOTTOM) {
                activity.getMdFragmentManager().dispatchEvent("scrolltobottom", windowName);
            }
        }

        // Fires on every scroll change while scrollY stays within THRESHOLDTOP, not once per
        // arrival. A negative threshold turns the top event off.
        if (MDConstants.THRESHOLDTOP >= 0  && getScrollY() <= MDConstants.THRESHOLDTOP) {
            activity.getMdFragmentManager().dispatchEvent("scrolltotop", windowName);
        }
    }

    /**
     * Opens an image picker through a chooser. The result returns to MDActivity under
     * CHOOSE_REQUEST.
     */
    private void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        Intent wrapperIntent = Intent.createChooser(intent, null);
        if (activity != null) {
            activity.startActivityForResult(wrapperIntent, MDActivity.CHOOSE_REQUEST);
        }

    }

    private void openCamera() {
        Intent camera = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        camera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // The target file sits in the app-private files directory and is named from
        // SystemClock.currentThreadTimeMillis() plus ".jpg".
        File imageFile = new File(activity.getFilesDir() + "/" + SystemClock.currentThreadTimeMillis() + ".jpg");
        imageUri = Uri.fromFile(imageFile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(activity,
                    activity.getPackageName() + ".fileProvider",
                    imageFile);

        }
        // imageUri is stored before launch so the PHOTO_REQUEST result handling can locate the
        // captured image.
        camera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        if (activity != null) {
            activity.startActivityForResult(camera, MDActivity.PHOTO_REQUEST);
        }

    }

    /**
     * Accepts any MIME type, limited to openable content, behind a chooser titled "Image Chooser".
     * The result returns under REQUEST_CODE_ALBUM.
     */
    public void uploadFile() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        activity.startActivityForResult(Intent.createChooser(i, "Image Chooser"), MDActivity.REQUEST_CODE_ALBUM);
    }

}
