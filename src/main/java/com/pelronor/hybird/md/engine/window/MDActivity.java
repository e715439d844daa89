/*
 * Base activity for a hybrid container that stacks window fragments holding web views and routes
 * system events to them. onCreate restores which fragment is visible, builds the MDFragmentManager
 * on the subclass's container id, registers with WebViewPool and reads any "mdlife" link;
 * onNewIntent repeats the link step. Back presses fall through the photo browser overlay, the top
 * window's own handling, the fragment back stack and root web view history before a double-press
 * exit. Activity results go first to modules registered through registerAcitvityForResult, then to
 * the shared filePathCallback of a web file chooser. Link data is stored and pushed into every web
 * view as appParam.
 */
package com.pelronor.hybird.md.engine.window;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.pelronor.AppManager;
import com.pelronor.ForegroundTracker;
import com.pelronor.ScriptInjector;
import com.pelronor.ToastHelper;
import com.pelronor.WebViewPool;
import com.pelronor.WebViewRegistry;
import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.util.MDConstants;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.util.MDNativeUtils;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * setContainerViewId is called from onCreate, so a subclass must answer it without depending on
 * its own later setup.
 */
public abstract class MDActivity extends FragmentActivity {
    private MDFragmentManager mdFragmentManager;
    /**
     * Time of the back press that last showed the exit toast; the next press must come within 2000
     * ms of it to finish.
     */
    private long exitTime = 0;
    /**
     * Set only by the confirming second back press; onDestroy then ends the process with
     * System.exit.
     */
    private boolean exit = false;

    /**
     * Read from the launch intent, defaulting to true; when false, back finishes at once and
     * onDestroy skips web view teardown.
     */
    public boolean isShowSplashActivity = true;
    /**
     * Static, so it is shared by every instance; each path in onActivityResult that answers it
     * sets it to null so a chooser gets one reply.
     */
    public static ValueCallback<Uri[]> filePathCallback;
    private String schemeData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the manager is built because restored fragments already exist in the support
        // fragment manager.
        handleSaveInstancState(savedInstanceState);
        mdFragmentManager = new MDFragmentManager(this, setContainerViewId());
        WebViewPool.getInstance().setActivity(this);
        setSchemeData(getIntent());
        isShowSplashActivity = getIntent().getBooleanExtra("isShowSplashActivity", true);
        MDConstants.NAVIGATIONBAR_BAR_HEIGHT = MDNativeUtils.getNavBarHeight(this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setSchemeData(intent);
    }

    private void setSchemeData(Intent intent) {
        if (intent == null) {
            return;
        }
        Uri data = intent.getData();
        if (data == null) {
            return;
        }

        if ("mdlife".equals(data.getScheme())) {
            String schemeSpecificPart = data.getSchemeSpecificPart();
            if (schemeSpecificPart.startsWith("//")) {
                schemeSpecificPart = schemeSpecificPart.substring("//".length());
            }
            // The String overload both stores the value and dispatches it to all web views, so the
            // manager must exist, which onCreate ensures by calling this after creating it.
            setSchemeData(schemeSpecificPart);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Foreground state is kept in two places, a static flag and the tracker, and both are
        // flipped together in onResume and onPause.
        MDModlueUtil.setAppForeground(true);
        ForegroundTracker.getInstance().onResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MDModlueUtil.setAppForeground(false);
        ForegroundTracker.getInstance().onPaused( this);
    }

    /**
     * After a restore every fragment may come back visible; walking from the end, the first
     * non-null fragment is shown and all earlier ones hidden. For [root, A, B], B is shown and A
     * and root hidden.
     */
    protected void handleSaveInstancState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (null != fragments && fragments.size() > 0) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                boolean noneed = false;

                for (int i = fragments.size() - 1; i >= 0; i--) {
                    Fragment fragment = fragments.get(i);
                    if (null != fragment) {
                        if (noneed) {
                            transaction.hide(fragments.get(i));
                        } else {
                            transaction.show(fragments.get(i));
                            noneed = true;
                        }
                    }
                }
                transaction.commit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open photo browser is closed and nothing else happens on this press.
        if (MDModlueUtil.PHOTOBROWSER_VIEW != null) {
            MDWindow topWindow = getTopWindow();
            topWindow.removeViewFromCurWindow(MDModlueUtil.PHOTOBROWSER_VIEW);
            MDModlueUtil.PHOTOBROWSER_VIEW = null;
        } else {
            MDFragment topFragment = getTopWindow();
            // The root window is skipped here; its back handling is the web history check below.
            if (topFragment != null && !"root".equals(topFragment.getTag())) {
                //检查是否消耗事件
                if (topFragment.onBackPressedSupport()) {
                    return;
                }
            }

            // With more than one back stack entry a window is popped; otherwise the root web view
            // goes back in history if it can, else the app exits or finishes.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                mdFragmentManager.back();
            } else {
                MDWindow rootWindow = mdFragmentManager.findWindowFragment("root");
                if (rootWindow != null) {
                    WebView mdWebview = rootWindow.getMainWebview();
                    if (mdWebview != null && mdWebview.canGoBack()) {
                        mdWebview.goBack();
                    } else {
                        finishOrExitActivity();
                    }
                } else {
                    finishOrExitActivity();
                }
            }
        }

    }

    /**
     * Example: exitTime 0, press at 10000 gives a gap over 2000, so the toast shows and exitTime
     * becomes 10000; a press at 11500 (gap 1500) finishes and sets exit; a press at 12500 instead
     * would toast again.
     */
    private void finishOrExitActivity() {
        if(isShowSplashActivity){
            if (System.currentTimeMillis() - exitTime > 2000) {
                ToastHelper.show("再按一次返回退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                exit = true;
            }
        }else{
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is sent as a "keymenu" event to the top window, then still passed to super
        // so default handling continues.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            String topWindowName = getMdFragmentManager().getTopWindowName();
            getMdFragmentManager().dispatchEvent("keymenu", topWindowName);
        }
        return super.onKeyDown(keyCode, event);
    }

    public MDFragmentManager getMdFragmentManager() {
        return mdFragmentManager;
    }

    public MDWindow getTopWindow() {
        return mdFragmentManager.getTopWindowFragment();
    }

    public MDWindow findWindow(String windowName) {
        return mdFragmentManager.findWindowFragment(windowName);
    }

    public void pop() {
        mdFragmentManager.back();
    }

    public void startWindow(WindowParam windowParam) {
        mdFragmentManager.dispathcTranscation(windowParam, 0, 0);
    }

    protected abstract int setContainerViewId();

    @Override
    protected void onDestroy() {
        // Teardown runs before super.onDestroy, and System.exit comes last so the lifecycle call
        // completes first.
        if(isShowSplashActivity) {
            WebViewRegistry.destroyAll();
            destroyRootWindow();
        }
        super.onDestroy();
        if (exit) {
            System.exit(0);
        }
    }

    /**
     * Destroys the root window's main web view, the web view of each frame, and every web view in
     * each frame group; null maps or a null main view are skipped.
     */
    public void destroyRootWindow(){
        MDWindow rootWindow = findWindow("root");
        if(rootWindow != null){
            MDWebview mdWebview = rootWindow.getMainWebview();
            if(mdWebview != null) {
                WebViewRegistry.destroyWebview(mdWebview);
            }
            HashMap<String, MDBrowser> frames = rootWindow.getFrames();
            if(frames != null){
                for(Map.Entry<String, MDBrowser> entry :frames.entrySet()){
                    WebViewRegistry.destroyWebview(entry.getValue().getMdWebview());
                }
            }
            HashMap<String, HashMap<String, MDBrowser>> multiPopFrames = rootWindow.getFrameGroups();
            if(multiPopFrames != null){
                for(Map.Entry<String, HashMap<String, MDBrowser>> entry :multiPopFrames.entrySet()){
                    for(Map.Entry<String, MDBrowser> subEntry :entry.getValue().entrySet()) {
                        WebViewRegistry.destroyWebview(subEntry.getValue().getMdWebview());
                    }
                }
            }
        }
    }

    /**
     * Request codes matched in onActivityResult to choose how the chooser result is built.
     */
    public static int CHOOSE_REQUEST = 99;
    public static int PHOTO_REQUEST = 98;
    public static int REQUEST_CODE_ALBUM = 100;

    /**
     * A set, so a module registered twice is called once; it is cleared after each result, so
     * modules must register again for every request.
     */
    private HashSet<MDModule> onResultModuleLists;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every registered module sees every result whatever its request code, before the chooser
        // handling below.
        if (onResultModuleLists != null) {
            for (MDModule module : onResultModuleLists) {
                module.onActivityResult(requestCode, resultCode, intent);
            }
            onResultModuleLists.clear();
        }
        Uri[] results = null;
        // Only OK and CANCELED are handled; any other result code leaves filePathCallback as it
        // is.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_ALBUM) {
                if (resultCode != RESULT_OK && filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
                if (resultCode == RESULT_OK) {
                    // The album result is the intent's data URI, which can be null and then gives
                    // a one-element array holding null.
                    Uri uriResult = null;
                    if (intent != null) {
                        uriResult = intent.getData();
                    }
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(new Uri[]{uriResult});
                        filePathCallback = null;
                    }
                }
            } else if (requestCode == PHOTO_REQUEST) {
                if (filePathCallback != null) {
                    if (resultCode == RESULT_OK) {
                        // With neither data nor clip data, the result is taken to be the capture
                        // stored in MDWebview.imageUri; clip data yields one URI per item.
                        if (null == intent || (intent.getData() == null && intent.getClipData() == null)) {
                            results = new Uri[]{MDWebview.imageUri};
                        } else {
                            String dataString = intent.getDataString();
                            ClipData clipData = intent.getClipData();
                            if (clipData != null) {
                                results = new Uri[clipData.getItemCount()];
                                for (int i = 0; i < clipData.getItemCount(); i++) {
                                    ClipData.Item item = clipData.getItemAt(i);
                                    results[i] = item.getUri();
                                }
                            }
                            // The single data string is used only when there is no clip data, so a
                            // multi-item result is never replaced.
                            if (dataString != null && clipData == null) {
                                results = new Uri[]{Uri.parse(dataString)};
                            }
                        }
                    }
                    filePathCallback.onReceiveValue(results);
                    filePathCallback = null;
                }
            } else if (requestCode == CHOOSE_REQUEST && filePathCallback != null) {
                // A missing intent or data string sends null to the callback.
                if (intent != null) {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
                filePathCallback.onReceiveValue(results);
                filePathCallback = null;
            }
        } else if (resultCode == RESULT_CANCELED) {
            // Cancel is reported with null, which WebView treats as no file chosen.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Must be called before the result arrives; registration lasts for one onActivityResult call.
     */
    public void registerAcitvityForResult(MDModule module) {
        if (onResultModuleLists == null) {
            onResultModuleLists = new HashSet<>();
        }
        onResultModuleLists.add(module);
    }

    public String getSchemeData() {
        // Null and empty both read as "".
        return TextUtils.isEmpty(schemeData)?"":schemeData;
    }

    public void setSchemeData(String schemeData) {
        // Stored first so getSchemeData reflects the new value even while web views are updated.
        this.schemeData = schemeData;

        getMdFragmentManager().dispatchAllWebView(schemeData, new MDFragmentManager.IDispatchWebView() {
            @Override
            public void dispatch(Object data, MDWebview mdWebview) {
                dispatchAppParam((String)data, mdWebview);
            }

            public void dispatchAppParam(String appParam,MDWebview mdWebview){
                // Every web view gets appParam injected; the callback below runs only when
                // AppManager has a callback id and this web view's name equals the app name.
                ScriptInjector.injectParam(mdWebview, "appParam", appParam);

                String appId = AppManager.getCallbackId();
                String appName = AppManager.getAppName();

                if (TextUtils.isEmpty(appId)) {
                    return;
                }
                if (TextUtils.equals(appName, mdWebview.getName())) {
                    CallbackInfo callbackInfo = new CallbackInfo();
                    callbackInfo.callbackId = appId;
                    Map<String, String> map = new HashMap<>();
                    map.put("appParam", appParam);
                    // The callback data is JSON of one entry, so appParam "abc" gives
                    // {"appParam":"abc"}.
                    callbackInfo.data = MDGsonUtil.getInstance().toJson(map);

                    mdWebview.excuteCallback(callbackInfo);
                }
            }

        });
    }
}
