/*
 * Shows a full-screen splash, optionally asks the user to accept a Base64-encoded privacy text,
 * then requests runtime permissions, and finally opens MDMainActivity. The path runs from onCreate
 * to initDiolog or inspectPermission, then PermissionUtils.setPermiss and setPermiss
 * (PermissionX), then permissionListener, which in every outcome calls loadAppFile. From there
 * ClearCacheTask empties the cache directory, checkApkWidgetUpdate optionally runs
 * WidgetUpdateTask, and skip starts the main screen. Permissions denied earlier are kept in the
 * shared MDConstants.apiPermissSet and saved to preferences, so later requests leave them out. The
 * static isSkip flag and static handler outlive a single instance.
 */
package com.pelronor.hybird.md.engine.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ForwardScope;
import com.pelronor.AlertDialogWithCallback;
import com.pelronor.MessageDialog;
import com.pelronor.SharedPreferencesHelper;
import com.pelronor.VersionUpdateHandler;
import com.pelronor.VersionUpdater;
import com.pelronor.FileHelper;
import com.pelronor.CacheManager;
import com.pelronor.DialogFactory;
import com.pelronor.ZipExtractor;
import com.pelronor.hybird.md.engine.context.MDApplication;
import com.pelronor.hybird.md.engine.entity.UIAlertParam;
import com.pelronor.hybird.md.engine.util.MDBuildConfigUtil;
import com.pelronor.hybird.md.engine.util.MDConstants;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.util.MDNativeUtils;
import com.pelronor.hybird.md.engine.util.MDResourcesUtil;
import com.pelronor.hybird.md.engine.util.MDSharedPreference;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.util.MDUpdateUtil;
import com.pelronor.hybird.md.engine.util.PermissionUtils;
import com.pelronor.Logger;
import com.pelronor.ForegroundTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class SplashActivity extends FragmentActivity {
    /**
     * Set to true by skip when the main screen is started; being static, it keeps its value for
     * the whole process, across recreated splash instances.
     */
    private static AtomicBoolean isSkip = new AtomicBoolean(false);
    /**
     * Replaced by an ActivityHandler in onCreate and set to null in onDestroy; because the field
     * is static it can outlive the activity, which is why ActivityHandler holds only a weak
     * reference.
     */
    static Handler handler = new Handler();
    /**
     * Built lazily on the first showPermissionDialog call and reused after that.
     */
    Dialog permissDialog;
    public static final String SPLASH = "splash";
    /**
     * Registered through LocalBroadcastManager in onCreate, so only broadcasts sent inside this
     * app's process reach it; onDestroy unregisters it.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.pelronor.splashfinish")) {// 在引导页完成跳转到主页面后，关闭掉自身
                finish();
                // Uses the same resource as skip for both enter and exit, so closing the splash is
                // not animated.
                int loadingNoAnim = MDResourcesUtil.getResAnimID("loading_no_anim");
                overridePendingTransition(loadingNoAnim, loadingNoAnim);
            }
        }
    };

    /**
     * Static so the background tasks can finish the flow with only an activity reference.
     * overridePendingTransition is called after startActivity so it replaces the default animation
     * for this switch, and finish removes the splash from the back stack.
     */
    private static void skip(SplashActivity context) {
        context.startActivity(new Intent(context, MDMainActivity.class));
        isSkip.set(true);
        int loadingNoAnim = MDResourcesUtil.getResAnimID("loading_no_anim");
        context.overridePendingTransition(loadingNoAnim, loadingNoAnim);
        context.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh VersionUpdateHandler is put into the static field on each creation of the
        // splash.
        VersionUpdater.handler = new VersionUpdateHandler();
        // The theme must be set before setContentView so the window and the view are created with
        // it.
        setTheme(MDResourcesUtil.getResStyleID("splashTheme"));
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout is built in code and its background is the drawable named "splash", found by
        // name at run time.
        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        if (MDResourcesUtil.getResDrawableID(SPLASH) > 0) {
            linearLayout.setBackgroundResource(MDResourcesUtil.getResDrawableID(SPLASH));
        } else {
            linearLayout.setBackgroundResource(MDResourcesUtil.getResDrawableID(SPLASH));
        }
        setContentView(linearLayout);

        handler = new ActivityHandler(this);

        // Both callbacks end in loadAppFile, so start-up goes on whether permissions are granted
        // or denied; the denied names are only joined and not used further.
        permissionListener = new PermissionUtils.OnPermissionListener() {
            //权限允许通过后的回调
            @Override
            public void onPermissionGranted() {
                Logger.log("", 1, "onPermissionGranted", 0);
                loadAppFile();
            }

            //权限拒绝后的回调
            @Override
            public void onPermissionDenied(String[] deniedPermissions) {
                StringBuilder sb = new StringBuilder();
                for (String perm : deniedPermissions) {
                    sb.append(perm);
                }
                loadAppFile();
            }
        };

        // 在引导页完成并跳转到主页面后，关闭掉自身
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver,
                new IntentFilter("com.pelronor.splashfinish"));
        // The agreement text comes from the build config field PRIVACY_CONTENT and is decoded in
        // initDiolog.
        String agreement = (String) MDBuildConfigUtil.getBuildConfigValue(this, "PRIVACY_CONTENT");

        // A stored true for notFirstPermission means the user already agreed, so the agreement is
        // skipped; without it the agreement is shown only when text exists. Any exception here
        // still leads to the permission check, so start-up is not blocked.
        try {
            boolean isChecked = new SharedPreferencesHelper(this).readBoolean("notFirstPermission", false);
            if (isChecked) {
                inspectPermission();
            } else if (!MDTextUtil.isEmpty(agreement)) {
                initDiolog(agreement);
            } else {
                inspectPermission();
            }
        } catch (Exception e) {
            inspectPermission();

        }

    }



    /**
     * Returns true when at least one of the four listed permissions is in diyPermiss. For example,
     * [CAMERA, READ_PHONE_STATE] gives true, [CAMERA] gives false, and an empty array gives false.
     */
    private boolean hasMustPermiss(String[] diyPermiss) {
        Set<String> permissSet = new HashSet<String>();
        for (String permission : diyPermiss) {
            permissSet.add(permission);
        }
        String[] mustPermiss = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.GET_TASKS};
        for (String permission : mustPermiss) {
            if (permissSet.contains(permission)) {
                return true;
            }

        }
        return false;
    }

    private PermissionUtils.OnPermissionListener permissionListener;

    /**
     * The dialog cannot be cancelled. The second button (index 1) goes on to loadAppFile, and the
     * first button runs inspectPermission again, so the user is asked once more. The dialog is
     * dismissed after either choice.
     */
    private void showPermissionDialog() {

        if (permissDialog == null) {
            UIAlertParam alertParam = new UIAlertParam();
            alertParam.title = "权限申请";
            alertParam.cancelAble = false;
            alertParam.msg = "电话权限、存储权限为必备权限，请全部开通才能正常使用APP";
            alertParam.buttons = new ArrayList<String>();
            alertParam.buttons.add("取消");
            alertParam.buttons.add("申请");
            permissDialog = new AlertDialogWithCallback(alertParam, this, new DialogFactory.ButtonCallback() {
                @Override
                public void onButtonClick(int index) {
                    if (index == 1) { //申请
                        loadAppFile();
                    } else {
                        inspectPermission();
                    }
                    permissDialog.dismiss();
                }
            }).createDialog();
        }
        // The isShowing guard keeps repeated calls from showing the same dialog twice.
        if (!permissDialog.isShowing()) {
            permissDialog.show();
        }
    }

    /**
     * The agreement dialog cannot be closed by touching outside it or by cancelling, so the user
     * must choose. Agreeing stores notFirstPermission, so the next launch skips this dialog in
     * onCreate. Disagreeing opens a second dialog: Exit closes both dialogs and finishes the
     * splash, while Back closes only the second dialog and leaves the agreement on screen.
     */
    public void initDiolog(String pro) {
        // pro must be valid Base64; the decoded bytes become a String in the platform default
        // charset.
        String code = new String(Base64.decode(pro.getBytes(), Base64.DEFAULT));
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setCanceledTouchOutside(false)
        .setDialogCancelable(false)
                .setPositiveButton("同意")
                .setNegativeButton("不同意")
                .setMessage(code)
                .setAlertButtonListener(new MessageDialog.AlertButtonListener() {
                    @Override
                    public void onAgree() {
                        new SharedPreferencesHelper(SplashActivity.this).save("notFirstPermission", true);
                        dialog.dismiss();
                        inspectPermission();
                    }

                    @Override
                    public void onDisagree() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                        builder.setMessage(getString(MDResourcesUtil.getResStringID("permission_refuse")));
                        builder.setCancelable(false);
                        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                dialog.dismiss();
                                finish();
                            }
                        });
                        builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }

                    @Override
                    public void onDismiss() {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Below API 23 permissions are granted at install time, so start-up goes straight to
     * loadAppFile.
     */
    private void inspectPermission() {
        // 检查是否需要获取权限
        if (Build.VERSION.SDK_INT < 23) {
            // 6.0以下，直接进入首页
            loadAppFile();
            return;
        }

        String[] diyPermiss = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.GET_TASKS,
        };

        if (diyPermiss != null) {
            //获取用户自定义权限+必备权限
            List<String> apiPermissList = new ArrayList<String>();
            // The copy through the list gives an array with the same entries in the same order.
            int len = diyPermiss.length;
            for (int i = 0; i < len; i++) {
                apiPermissList.add(diyPermiss[i]);
            }
            String[] mobilPerStr = new String[apiPermissList.size()];//自定义权限的数组
            apiPermissList.toArray(mobilPerStr);
            diyPermiss = mobilPerStr;
        }
        // When the intent carries isTem = true, nothing is requested and this method does not move
        // start-up forward.
        if (getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().getBoolean("isTem", false)) {

            // onSuccess gets the permissions PermissionUtils could not obtain and asks for them
            // again through setPermiss, leaving out ones denied before; onFail and noNeedPermis go
            // on to loadAppFile.
            PermissionUtils.PermissCheckCallback permissCheckCallback = new PermissionUtils.PermissCheckCallback() {
                @Override
                public void onSuccess(String[] checkfailPerList) {
                    //先申请必备权限+自定义权限，如果有无法申请的权限，就返回给我，我再申请一遍
                    setPermiss(true, true, checkfailPerList, permissionListener);

                }

                @Override
                public void onFail() {

                    loadAppFile();
                }

                @Override
                public void noNeedPermis() {
                    loadAppFile();
                }
            };
            // The listener is also handed to PermissionUtils, which reaches it through the results
            // forwarded from onRequestPermissionsResult.
            PermissionUtils.setPermiss(this, diyPermiss, permissionListener, permissCheckCallback);
        }

    }


    /**
     * Requests wantedPermiss through PermissionX when manUpdate is true. If needPerminst is true,
     * permissions already in MDConstants.apiPermissSet (earlier denials) are removed first.
     */
    public void setPermiss(boolean manUpdate, final boolean needPerminst, String[] wantedPermiss, final PermissionUtils.OnPermissionListener permissListener) {
        //1.参数设置
        if (manUpdate) {//需要更新
            final String[] allowed;
            if (needPerminst) {//有权限被禁止需要过滤
                // allowed has the input length, but only its first i slots are filled. For example,
                // with input [A, B, C] where B was denied before, allowed becomes [A, C, null] and i =
                // 2.
                allowed = new String[wantedPermiss.length];
                //将可操作控制的权限过滤出来
                int len = wantedPermiss.length;
                int i = 0;
                for (int j = 0; j < len; j++) {
                    String permission = wantedPermiss[j];
                    // apiPermissSet holds permissions the user denied earlier; it is filled in
                    // onResult below and saved to preferences.
                    if (!MDConstants.apiPermissSet.contains(permission)) {
                        allowed[i] = permission;
                        ++i;
                    }
                }

                // If every permission was filtered out, allowed[0] is null and nothing is requested. The
                // listener then hears that they are denied, so start-up goes on.
                if (allowed == null || allowed.length < 1 || MDTextUtil.isEmpty(allowed[0])) {
                    MDModlueUtil.log("当前权限被禁止申请：" + java.util.Arrays.toString(wantedPermiss));
                    permissListener.onPermissionDenied(wantedPermiss);
                    return;
                }
                // The array is trimmed to the i filled slots so no null reaches PermissionX; for
                // example, [A, C, null] with i = 2 becomes [A, C].
                String[] allowedPermiss = new String[i];
                for (int j = 0; j < i; j++) {
                    allowedPermiss[j] = allowed[j];
                }
                wantedPermiss = allowedPermiss;
            }

            // PermissionX calls onForwardToSettings for permissions the system will no longer
            // prompt for; the dialog offers to open the app's settings page instead.
            PermissionX.init(this)
                    .permissions(wantedPermiss)
                    .onForwardToSettings(new ForwardToSettingsCallback() {
                        @Override
                        public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
                            scope.showForwardToSettingsDialog(deniedList, "您需要在设置中允许此权限才能使用该功能", "设置", "取消");
                        }
                    })
                    .request(new RequestCallback() {
                        @Override
                        public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                            // Full success tells the listener, which in this activity goes on to
                            // loadAppFile.
                            if (allGranted) {
                                permissListener.onPermissionGranted();
                            } else {
                                String[] deniedPermiss = new String[deniedList.size()];

                                // The listener is told before the denials are recorded, so the
                                // start-up flow goes on regardless of the saving below.
                                permissListener.onPermissionDenied(deniedList.toArray(deniedPermiss));
                                //同步被拒绝的权限信息-----start
                                for (int j = 0; j < deniedList.size(); j++) {
                                    MDConstants.apiPermissSet.add(deniedList.get(j));
                                    long systemTime = new Date().getTime();
                                    MDConstants.apiPermissSetTime.put(deniedList.get(j), systemTime + "");
                                    //用于保存到本地
                                    final String apiPermissJSON = MDGsonUtil.getInstance().toJson(MDConstants.apiPermissSet);
                                    final String apiPermissTimeJSON = MDGsonUtil.getInstance().toJson(MDConstants.apiPermissSetTime);

                                    MDSharedPreference.saveData(SplashActivity.this, "apiPermiss", apiPermissJSON);
                                    MDSharedPreference.saveData(SplashActivity.this, "apiPermissTime", apiPermissTimeJSON);
                                }
                                //记录被禁止的操作----end
                            }
                        }
                    });


        } else {
            // With manUpdate false nothing is requested and only a log line is written.
            MDModlueUtil.log("无法获取权限，请手动调用requireApiPermiss()方法获取！");
        }


    }

    /**
     * Deletes the app cache directory off the main thread, then continues on the main thread with
     * checkApkWidgetUpdate. The weak reference keeps the task from holding a destroyed activity;
     * if the activity is gone, the flow stops there.
     */
    static class ClearCacheTask extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<SplashActivity> activityRef;

        public ClearCacheTask(SplashActivity activity) {
            this.activityRef = new WeakReference<SplashActivity>(activity);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return clearCache(voids);
        }

        protected Boolean clearCache(Void... voids) {
            // The cache directory comes from the application context, so the task does not need
            // the activity to reach it.
            return FileHelper.deleteFiles(MDApplication.getContext().getCacheDir().getPath());
        }

        @Override
        protected void onPostExecute(Boolean cleared) {
            onCacheCleared(cleared);
        }

        /**
         * The cleared value does not change the path: start-up continues whether or not the
         * deletion succeeded.
         */
        protected void onCacheCleared(Boolean cleared) {
            super.onPostExecute(cleared);
            if (activityRef.get() != null) {
                checkApkWidgetUpdate(activityRef.get());
            }
        }
    }

    /**
     * Widget files are extracted only when MDConstants.PATH_REALSE is true and MDUpdateUtil
     * reports that an update is needed; in every other case the main screen opens at once. Both
     * ClearCacheTask and ActivityHandler end up here.
     */
    private static void checkApkWidgetUpdate(SplashActivity context) {
        if (MDConstants.PATH_REALSE) {
            if (MDUpdateUtil.isNeedUpdateWidget(context)) {
                new WidgetUpdateTask(context).execute();
            } else {
                skip(context);
            }
        } else {
            skip(context);
        }

    }

    /**
     * Runs ZipExtractor in the background and acts on its result on the main thread.
     */
    static class WidgetUpdateTask extends AsyncTask<Void, Void, Boolean> {
        private SplashActivity activity;

        public WidgetUpdateTask(SplashActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return updateWidgets(voids);
        }

        protected Boolean updateWidgets(Void... voids) {
            return ZipExtractor.extract(activity);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onWidgetsUpdated(aBoolean);
        }

        protected void onWidgetsUpdated(Boolean aBoolean) {
            // On success the current app version name is stored as the widget version in
            // CacheManager before the main screen opens; on failure the splash finishes without
            // opening the main screen.
            if (aBoolean) {
                CacheManager cache = CacheManager.getInstance(activity);
                String appVersion = MDNativeUtils.getAppVersionName(activity);
                cache.setWdgVersion(appVersion);
                SplashActivity.skip(activity);
            } else {
                activity.finish();
            }
        }
    }

    /**
     * The common continuation for every permission outcome and for the permission dialog. It
     * starts ClearCacheTask unless the intent carries isTem = true; an exception while reading the
     * extras is only logged.
     */
    private void loadAppFile() {

        try {
            if (getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().getBoolean("isTem", false)) {
                new ClearCacheTask(this).execute();
            }

        } catch (Exception e) {
            MDModlueUtil.log("SplashActivity接收intent字段异常!!!!");
        }

    }

    /**
     * Runtime permission results are passed to PermissionUtils so its pending request can report
     * to its listener.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private static final int permissionRequestWaht = 1;


    /**
     * The receiver is unregistered before its field is set to null, because unregistering needs
     * the same instance. Clearing the PermissionUtils listener stops it from keeping a reference
     * to this activity.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
        permissionListener = null;
        broadcastReceiver = null;
        handler = null;
        PermissionUtils.setmOnPermissionListener(null);
    }

    /**
     * Any message, whatever its content, runs checkApkWidgetUpdate while the activity is still
     * alive.
     */
    static class ActivityHandler extends Handler {
        private WeakReference<SplashActivity> activityRef;

        public ActivityHandler(SplashActivity activity) {
            this.activityRef = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                checkApkWidgetUpdate(activityRef.get());
            }
        }
    }

    /**
     * The back key is consumed, so the user cannot leave the splash with it; other keys get the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pause and resume are reported to ForegroundTracker; onPaused receives the activity, while
     * onResumed takes no argument.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ForegroundTracker.getInstance().onPaused(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ForegroundTracker.getInstance().onResumed();
    }
}
