/*
 * Hosts the hybrid app's root window. onCreate drops any saved fragment state and keeps a push
 * payload from a "jpush" launch intent. It builds a transparent full-screen frame whose child
 * container id 65537 matches setContainerViewId, then loads the config and hands it to loadIndex.
 * loadIndex checks for updates, checks the config and applies its settings to the window and to
 * static globals (Logger.debugEnabled, MDConstants.orientationMap, FRAME_BACKGROUNDCOLOR). It then
 * opens the "root" window, and once the splash finishes the stored payload is passed to that
 * window's webview.
 */
package com.pelronor.hybird.md.engine.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelronor.HtmlSyncState;
import com.pelronor.LayoutFactory;
import com.pelronor.Logger;
import com.pelronor.ScriptInjector;
import com.pelronor.ShakeDetector;
import com.pelronor.SubmitCallback;
import com.pelronor.hybird.md.engine.context.ActivityLifecycleListener;
import com.pelronor.hybird.md.engine.context.MDApplication;
import com.pelronor.hybird.md.engine.entity.AppSetting;
import com.pelronor.hybird.md.engine.entity.ConfigInfo;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.net.MDAppCheckVersion;
import com.pelronor.hybird.md.engine.net.MDCheckVersion;
import com.pelronor.hybird.md.engine.util.DensityUtil;
import com.pelronor.hybird.md.engine.util.MDConfigLoad;
import com.pelronor.hybird.md.engine.util.MDConstants;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.util.MDResourcesUtil;
import com.pelronor.hybird.md.engine.util.MDStatusBarUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.util.MDWebPathUtil;
import com.pelronor.hybird.md.engine.util.PermissionUtils;
import com.pelronor.hybird.md.engine.window.MDWindow;

/**
 * <p>
 * App主入口viewgroup 主要用来存储子fragment
 */

public class MDMainActivity extends BaseLoadedFinish implements SubmitCallback {

    /**
     * Bundle key under which saved fragment state is stored; removing it stops those fragments
     * from being recreated.
     */
    private static final String BUNDLE_FRAGMENTS_KEY = "android:support:fragments";
    public static final int permissionRequestWaht = 0x01;

    /**
     * Holds the child window fragments; its id has to equal the value returned by
     * setContainerViewId.
     */
    private FrameLayout viewContainer;
    /**
     * Stays null unless the activity was launched with the "jpush" action; read later in
     * handleSplashFinish.
     */
    private String jpushData = null;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key is removed after super has written it, so with clearFragmentsTag returning true,
        // fragment state is never kept across recreation.
        super.onSaveInstanceState(outState);
        if (outState != null) {
            //删除Fragment的保存
            if (this.clearFragmentsTag()) {
                outState.remove(BUNDLE_FRAGMENTS_KEY);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This has to happen before super.onCreate, because that call is where the saved fragment
        // state would be read back.
        if (savedInstanceState != null) {
            //删除Fragment的保存
            if (this.clearFragmentsTag()) {
                savedInstanceState.remove(BUNDLE_FRAGMENTS_KEY);
            }
        }
        super.onCreate(savedInstanceState);


        // Android requires window features to be requested before setContentView, which is called
        // further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        try {
            Intent intent = getIntent();
            // Only the "jpush" action is handled. Any exception while reading the extras is logged
            // and startup goes on with jpushData still null.
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                if (intent.getAction().equals("jpush")) {
                    Bundle bundle = getIntent().getExtras();
                    if (bundle != null) {
                        jpushData = bundle.getString("jpushData");
                    }
                    Logger.log("", 1, jpushData, 0);
                }
            }

        } catch (Exception e) {
            MDModlueUtil.log("MDMainActivity接收intent字段异常!!!!");
        }
        // The outer frame fills the window with a transparent background; the fragment container
        // is its first child.
        FrameLayout frameLayout = LayoutFactory.createFrameLayout(getApplicationContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(layoutParams);
        frameLayout.setBackgroundColor(Color.TRANSPARENT);

        viewContainer = LayoutFactory.createFrameLayout(getApplicationContext());
        // 容器id，与setContainerViewId()一致
        viewContainer.setId(65537);
        frameLayout.addView(viewContainer);

        // The debug badge is a 50dp square at the top right. It is added after the container, so
        // it is drawn above the windows.
        if (MDApplication.getInstance().isShowDebug()) {
            ImageView debugBadge = new ImageView(this);
            debugBadge.setImageResource(MDResourcesUtil.getResDrawableID("icon_test"));
            debugBadge.setAdjustViewBounds(true);
            FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(DensityUtil.dip2px(this, 50), DensityUtil.dip2px(this, 50));
            logoParams.gravity = Gravity.TOP | Gravity.RIGHT;
            frameLayout.addView(debugBadge, logoParams);
        }

        // The keyboard starts hidden, and the window pans instead of resizing when the keyboard
        // opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(frameLayout);
        // The config is loaded synchronously on the main thread here; ConfigLoadTask runs the same
        // two steps with the load done in the background.
        ConfigInfo loadConfigInfo = handleLoadConfigInfo();
        loadIndex(loadConfigInfo);

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        // A local-notification click is forwarded to the windows as a "notifyclicked" event
        // carrying the intent's "extra" string.
        if ("com.pelronor.sendLocalNotification".equals(action)) {
            String extra = intent.getStringExtra("extra");
            getMdFragmentManager().dispatchEvent("notifyclicked", extra);
        }
    }

    /**
     * Registers a lifecycle listener that makes this activity visible as soon as a SplashActivity
     * is destroyed.
     */
    void initDispalyListener() {
        MDApplication.getInstance().setActivityLifecycleListener(new ActivityLifecycleListener() {


            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity instanceof SplashActivity) {
                                    /*可以显示主界面了*/
                    setVisible(true);
                }

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }
        });


    }


    /**
     * The main window is always named "root", which is the name handleSplashFinish and the shake
     * event use to reach it.
     */
    private void openRootWindow(ConfigInfo configInfo) {
        WindowParam mainWindowParam = new WindowParam();
        mainWindowParam.name = "root";
        if (configInfo != null) {
            mainWindowParam.url = configInfo.defaultSrc;
            mainWindowParam.realUrl = MDWebPathUtil.getUrlNativePath(configInfo.defaultSrc, null);
        }
        startWindow(mainWindowParam);
    }

    @Override
    public void submit(int orientation) {
        // The orientation from the callback is applied as given, without updating
        // MDConstants.orientationMap.
        setRequestedOrientation(orientation);
    }

    /**
     * In app-loader mode this returns null until the HTML sync has finished; loadIndex then logs a
     * sync error and opens nothing.
     */
    public ConfigInfo handleLoadConfigInfo() {

        /*如果是预览版，没有出入更新页面*/
        if (MDConstants.ISAPPLOADER) {
            if (HtmlSyncState.isSynced()) {
                return MDConfigLoad.loadConfigInfo(getApplicationContext());
            }
            return null;
        } else {
            return MDConfigLoad.loadConfigInfo(getApplicationContext());
        }

    }

    @Override
    protected void handleSplashFinish() {
        // The base splash handling runs first. The payload is then sent as the single argument of
        // the JS function, and this is skipped if the payload is empty or no "root" window exists.
        super.handleSplashFinish();
        // 将推送数据传给根窗口
        if (!TextUtils.isEmpty(jpushData)) {
            MDWindow mdWindow = getMdFragmentManager().findWindowFragment("root");
            if (mdWindow != null) {
                ScriptInjector.callJsFunction(mdWindow.getMainWebview(),
                        "nofifycationClicked",
                        new String[]{jpushData});
            }
        }

    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // 设置屏幕方向
    public void setSreenOrientation(String srceenDirString) {
        if ("unknown".equals(srceenDirString)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            MDConstants.orientationMap.put("appOrientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            MDConstants.orientationMap.put("root", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if ("portrait".equals(srceenDirString)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            MDConstants.orientationMap.put("appOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            MDConstants.orientationMap.put("root", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("portraitUpsideDown".equals(srceenDirString)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            MDConstants.orientationMap.put("appOrientation", ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            MDConstants.orientationMap.put("root", ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else if ("landscapeLeft".equals(srceenDirString)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            MDConstants.orientationMap.put("appOrientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            MDConstants.orientationMap.put("root", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if ("landscapeRight".equals(srceenDirString)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            MDConstants.orientationMap.put("appOrientation", ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            MDConstants.orientationMap.put("root", ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }

    public void loadIndex(ConfigInfo configInfo) {
	    /*检查更新*/
        checkVersion(configInfo);
        if (configInfo == null) {
            Logger.log("", 0, "同步html文件出错", 0);
            return;
        }

        if (TextUtils.isEmpty(configInfo.defaultSrc)) {
            Logger.log("", 0, "读取config.json配置文件出错", 0);
            return;
        }
        // 是否打开调试窗口
        if (configInfo.appSetting != null) {
            // Debug logging is on only when the config asks for it and the app shows debug;
            // otherwise it is switched off. When appSetting is null, the flag is left as it was.
            if (configInfo.appSetting.debugMode && MDApplication.getInstance().isShowDebug()) {
                Logger.debugEnabled = true;
            } else {
                Logger.debugEnabled = false;
            }
        }

        // 设置屏幕方向
        if (configInfo.appSetting != null) {
            String srceenDirString = configInfo.appSetting.appOrientation;
            // An empty appOrientation keeps whatever orientation the activity already has.
            if (!TextUtils.isEmpty(srceenDirString))
                setSreenOrientation(srceenDirString);
        }
        // A config without appSetting takes its defaults, here and in the windows that read it.
        if (configInfo.appSetting == null) {
            configInfo.appSetting = new AppSetting();
        }
        // The global frame background is overridden only by a non-empty value; otherwise its
        // existing default stays.
        if (!MDTextUtil.isEmpty(configInfo.appSetting.frameBackground)) {
            MDConstants.FRAME_BACKGROUNDCOLOR = configInfo.appSetting.frameBackground;
        }
        // 设置状态栏是否透明
        if (configInfo.appSetting.statusBarAppearance) {
            MDStatusBarUtil.setStatusBarTransparent(this);
        }

        //设置导航栏是否透明
        if (configInfo.appSetting.navigationBarTransparent) {
            MDStatusBarUtil.setNavigationBarTransparent(this);
        }

        //设置全屏模式
        if (configInfo.appSetting.fullScreen) {
            // The fullscreen flag is set after setContentView, so it takes effect on the already
            // visible window.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Each call creates a new ShakeDetector, whose shakes are sent to the windows as a "shake"
        // event with "root" as the data.
        shake();
        /*打开主界面* */
        openRootWindow(configInfo);
    }

    public void shake() {
        new ShakeDetector(this).setOnShakeListener(new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake() {
                getMdFragmentManager().dispatchEvent("shake", "root");

            }
        });
    }

    private void checkVersion(ConfigInfo configInfo) {
        // In debug mode no update check is made at all.
        if (MDApplication.getInstance().isShowDebug()) {
            return;
        }

        // Loader builds use the loader update URL. Release builds check only when both appuid and
        // useruid are set, though the URL is built from appuid and version.
        if (MDConstants.ISAPPLOADER) {
            MDCheckVersion mdCheckVersion = new MDCheckVersion(this);
            mdCheckVersion.setUrl(mdCheckVersion.getLoaderUpdateUrl());
            mdCheckVersion.checkVersion();
        } else if (MDConstants.PATH_REALSE) {
            if (configInfo != null && configInfo.appInfo != null
                    && !TextUtils.isEmpty(configInfo.appInfo.appuid)
                    && !TextUtils.isEmpty(configInfo.appInfo.useruid)) {
                MDAppCheckVersion mdAppCheckVersion = new MDAppCheckVersion(this);
                mdAppCheckVersion.setUrl(mdAppCheckVersion.getRealseUpdateUrl(configInfo.appInfo.appuid, configInfo.appInfo.version));
                mdAppCheckVersion.checkVersion();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to the superclass first and then to PermissionUtils.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Hook read in both onSaveInstanceState and onCreate; a subclass returning false keeps saved
     * fragment state.
     */
    protected boolean clearFragmentsTag() {
        return true;
    }

    @Override
    public int setContainerViewId() {
        return 65537;
    }

    /**
     * Runs handleLoadConfigInfo on a background thread, then calls loadIndex with the result on
     * the UI thread in onPostExecute. The private constructor allows only MDMainActivity to create
     * it.
     */
    class ConfigLoadTask extends AsyncTask<Void, Void, ConfigInfo> {

        @Override
        protected ConfigInfo doInBackground(Void... params) {
            return loadConfigInfo(params);
        }

        @Override
        protected void onPostExecute(ConfigInfo configInfo) {
            applyConfigInfo(configInfo);
        }

        private ConfigLoadTask() {
        }

        protected ConfigInfo loadConfigInfo(Void... params) {

            return MDMainActivity.this.handleLoadConfigInfo();

        }

        protected void applyConfigInfo(ConfigInfo configInfo) {
            loadIndex(configInfo);
        }
    }
}
