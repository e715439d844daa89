/*
 * Bridges calls from web pages in a hybrid container to native Android features: callNative hands
 * each method name, JSON argument string and callback id to JsBridgeDispatcher, which invokes one
 * of the public methods below. Those methods parse the JSON and drive window and frame layout
 * through mdWebview.getMDWindow(), HTTP through HttpControl, dialogs, key-value storage, SQLite
 * through a single DatabaseHelper, location, audio, video, photos and runtime permissions. Results
 * either come back as the method's return string or are sent later with excuteCallback under the
 * caller's callback id; several methods do the first when callbackId is empty and the second
 * otherwise. Media capture is split across calls: getMedia stores the callback id and options in
 * fields, starts an activity, and onActivityResult (with PhotoTask for images) reads those fields
 * when the result arrives. The other shared state is one MediaPlayer, one location client, one
 * progress dialog and the recording path.
 */
package com.pelronor.hybird.md.engine.bridge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.pelronor.AppManager;
import com.pelronor.CacheManager;
import com.pelronor.DatabaseHelper;
import com.pelronor.DeviceInfo;
import com.pelronor.DialogFactory;
import com.pelronor.JsBridgeDispatcher;
import com.pelronor.Logger;
import com.pelronor.MessageDialog;
import com.pelronor.NotificationHelper;
import com.pelronor.ScriptInjector;
import com.pelronor.SubmitCallback;
import com.pelronor.TaskParams;
import com.pelronor.TaskResult;
import com.pelronor.ToastHelper;
import com.pelronor.ZipExtractor;
import com.pelronor.hybird.md.engine.context.MDApplication;
import com.pelronor.hybird.md.engine.device.MDAudioManager;
import com.pelronor.hybird.md.engine.device.MDLoactionListener;
import com.pelronor.hybird.md.engine.device.NativeLoaction;
import com.pelronor.hybird.md.engine.entity.AddressComponent;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.EmailBodyParam;
import com.pelronor.hybird.md.engine.entity.ExecuteSqlReq;
import com.pelronor.hybird.md.engine.entity.ExecuteSqlRes;
import com.pelronor.hybird.md.engine.entity.FrameAnimation;
import com.pelronor.hybird.md.engine.entity.GetPrefsReq;
import com.pelronor.hybird.md.engine.entity.MDDownload;
import com.pelronor.hybird.md.engine.entity.MDMedia;
import com.pelronor.hybird.md.engine.entity.MDRequest;
import com.pelronor.hybird.md.engine.entity.PermissonParams;
import com.pelronor.hybird.md.engine.entity.SmsParam;
import com.pelronor.hybird.md.engine.entity.UIActionSheetParam;
import com.pelronor.hybird.md.engine.entity.UIAlertParam;
import com.pelronor.hybird.md.engine.entity.UIDatePickerParam;
import com.pelronor.hybird.md.engine.entity.UIPromptParam;
import com.pelronor.hybird.md.engine.entity.UIToastParam;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.net.HttpControl;
import com.pelronor.hybird.md.engine.net.IHttpCallback;
import com.pelronor.hybird.md.engine.net.MDRequestError;
import com.pelronor.hybird.md.engine.net.RequestParam;
import com.pelronor.hybird.md.engine.net.okhttp.utils.PackagePermissUtil;
import com.pelronor.hybird.md.engine.ui.MDMainActivity;
import com.pelronor.hybird.md.engine.util.BadgeUtil;
import com.pelronor.hybird.md.engine.util.MDBrightnessUtil;
import com.pelronor.hybird.md.engine.util.MDBuildConfigUtil;
import com.pelronor.hybird.md.engine.util.MDConstants;
import com.pelronor.hybird.md.engine.util.MDFileUtil;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDHttpUtil;
import com.pelronor.hybird.md.engine.util.MDImageUtil;
import com.pelronor.hybird.md.engine.util.MDJsonUtil;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.util.MDNativeUtils;
import com.pelronor.hybird.md.engine.util.MDSharedPreference;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.util.MDUriUtils;
import com.pelronor.hybird.md.engine.util.MDWebPathUtil;
import com.pelronor.hybird.md.engine.util.PermissionUtils;
import com.pelronor.hybird.md.engine.util.StatusBarUtils;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.widget.ActionSheetFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Methods called here without a receiver, such as excuteCallback, setPermiss, checkPermiss and
 * startActivityForResult, and the fields mContext and mdWebview, are not declared in this class
 * and come from its supertype MDModule.
 */
@SuppressLint("NewApi")
public class JSBridge extends MDModule implements INativieMethod {
    /**
     * Passed to setModuleName in the constructor, so this bridge is registered under the name
     * "md".
     */
    final public static String MODULE_NAME = "md";
    /**
     * Static and overwritten by every constructor call, so it always refers to the most recently
     * created bridge, whichever webview that belongs to.
     */
    private static MDModule INSTANCE;
    public static final int REQUEST_CODE_EXTRA = 301;
    //以下为多媒体相关配置
    private static final int TASK_TAKE_PHOTO = 101;
    /**
     * Task codes are stored in TaskParams.taskType when an activity result is queued for
     * PhotoTask, and come back as TaskResult.code so onPostExecute knows which branch produced the
     * result.
     */
    private static final int TASK_PICK_PHOTO = 102;
    private static final int TASK_CODE_EXTRA = 103;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so each code
     * must stay distinct and match its case there.
     */
    private static final int REQUEST_TAKE_PHOTO = 201;
    private static final int REQUEST_PICK_PHOTO = 202;
    private static final int REQUEST_PICK_VIDEO = 203;
    private static final int REQUEST_CAPTURE_VIDEO = 204;
    private static final int REQUEST_RECORD_AUDIO = 205;
    /**
     * Set from the "repeats" option in startPlay and counted down in the completion listener: 0 or
     * 1 play once, -1 loops, and n greater than 1 plays n times in total. Any other negative value
     * keeps falling further from 1, so playback restarts on every completion.
     */
    private int repeatCount = 0;// 视频及语音播放次数
    private Uri mediaUri;// 图片/视频Uri
    /**
     * Assigned by takePhoto before the camera opens, then read in onActivityResult for
     * REQUEST_TAKE_PHOTO, because the camera only writes the file and does not return its path.
     */
    private File photoFile;
    /**
     * Assigned by captureVideo before recording starts and read back in onActivityResult for
     * REQUEST_CAPTURE_VIDEO to locate the recorded clip.
     */
    private File videoFile;
    /**
     * Options of the latest getMedia call; onActivityResult passes them to PhotoTask and
     * handlePhotoResult reads destinationType from them, so a media result that arrives without a
     * prior getMedia would find this null.
     */
    private MDMedia mediaParam;
    /**
     * Callback id of the latest getMedia call. Both the success results and any RESULT_CANCELED
     * from onActivityResult are sent to it, and it is never cleared here, so it remains the target
     * of later cancellations too.
     */
    private String mediaCallbackId;
    private MediaRecorder recorder;
    /**
     * The current playback player; startPlay releases any previous one through stopPlay before
     * creating a new one, and stopPlay sets this back to null.
     */
    private MediaPlayer player;
    /**
     * Created lazily on the first granted startLocation call and then reused, so options applied
     * by one call stay on the client for later calls.
     */
    private NativeLoaction locationClient;
    /**
     * Overwritten by each startLocation call; the location listener reads this field rather than a
     * captured value, so updates always go to the most recent caller.
     */
    private String locationCallbackId;//开启获取位置监听回调Id
    /**
     * One DatabaseHelper per bridge, shared by openDatabase, closeDatabase, transaction,
     * executeSql and selectSql.
     */
    private DatabaseHelper helper;//打开的数据库
    /**
     * At most one progress dialog is tracked; showProgress does nothing while this one is showing
     * and hideProgress dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Destination chosen by startRecord; when the system recorder returns, onActivityResult copies
     * the recorded file here.
     */
    private String recordPath;
    private UIActionSheetParam actionSheetParam = null;

    /**
     * Registers the module name, creates the database helper and publishes this instance in
     * INSTANCE; the superclass receives the context and webview used by every method.
     */
    public JSBridge(Context context, MDWebview webview) {
        super(context, webview);
        setModuleName(MODULE_NAME);
        helper = new DatabaseHelper();
        INSTANCE = this;
    }


    /**
     * Returns "true" when either the GPS or the network provider is enabled. Null or malformed
     * data is caught and leaves isJumpSetting false; only when both providers are off and
     * isJumpSetting is true does it open the system location settings before returning "false".
     */
    public String locationServicesEnabled(String data, final String callbackId) {
        boolean isJumpSetting = false;
        try {
            JSONObject object = new JSONObject(data);
            isJumpSetting = object.optBoolean("isJumpSetting");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        LocationManager locationManager
                = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return "true";
        } else {
            if (isJumpSetting) {
                Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(gpsIntent);
            }
            return "false";
        }
    }

    /**
     * 动态打开窗口
     *
     * @param data        参数
     * @param callbackId
     */
    public void openWin(String data, String callbackId) {
        // After setScreenOrientation has set the global flag, each new window first resets the
        // activity to the "appOrientation" entry; if the context cannot receive that value, the
        // window is not opened at all.
        if (MDConstants.ORIENTATION) {
            if (!(mContext instanceof SubmitCallback)) {
                return;
            }
            ((SubmitCallback) mContext).submit(MDConstants.orientationMap.get("appOrientation").intValue());
        }
        Logger.log("", 1,
                "curent-----thread----:" + Thread.currentThread().getName(), 0);
        // The raw JSONObject is kept only to tell whether "bounces" was actually sent;
        // windowBounces is copied from the parsed bounces only in that case, so an absent key
        // leaves windowBounces as Gson parsed it.
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WindowParam param = MDGsonUtil.getInstance().fromJson(data, WindowParam.class);
        // A window needs both a name and a url, and "root" is reserved, so these cases are logged
        // and dropped without any callback.
        if (MDTextUtil.isEmpty(param.name) || MDTextUtil.isEmpty(param.url)) {
            Logger.log("", 2, "name或者url为空", 0);
            return;
        }
        if (param.name.equals("root")) {
            Logger.log("", 2, "window名字不能为root", 0);
            return;
        }
        //打开window是否支持旋转的处理
        MDConstants.orientationMap.put(param.name,
                MDConstants.orientationMap.get("appOrientation"));
        //对url进行转换 实现路径替换转义
        if (param.pageParam != null) {
            // pageParam is carried to the new page as text in mdpageParams, since the parsed
            // object itself is not what openWindow receives.
            param.mdpageParams = param.pageParam.toString();
        }
        // realUrl is resolved against the calling page's URL by MDWebPathUtil while url keeps the
        // value the page sent.
        param.realUrl = MDWebPathUtil.getUrlNativePath(param.url, mdWebview.getUrl());
        if (jObject != null && jObject.has("bounces")) {
            param.windowBounces = param.bounces;
        }

        mdWebview.getMDWindow().openWindow(param);
    }

    /**
     * 强制设置当前界面的横竖屏方向
     *
     * @param data
     */
    public void setScreenOrientation(String data, final String callbackId) {
        // The global ORIENTATION flag is set before any validation, so even a call with empty data
        // makes every later openWin reset the orientation first.
        MDConstants.ORIENTATION = true;
        final String name = mdWebview.getName();
        if (MDTextUtil.isEmpty(data)) {
            MDModlueUtil.log("屏幕方向不能为空！");
            return;
        }
        try {
            JSONObject object = new JSONObject(data);
            String orientation = object.optString("orientation");
            if (!(mContext instanceof SubmitCallback)) {
                return;
            }
            SubmitCallback callback = (SubmitCallback) mContext;
            // Each known orientation name is stored under the calling webview's name and applied
            // at once; for example "landscapeLeft" maps to SCREEN_ORIENTATION_LANDSCAPE. Unknown
            // strings match no case and change nothing.
            switch (orientation) {
                case "portrait":
                    MDConstants.orientationMap.put(name, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    callback.submit(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case "portraitUpsideDown":
                    MDConstants.orientationMap.put(name, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    callback.submit(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case "landscapeLeft":
                    MDConstants.orientationMap.put(name, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    callback.submit(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case "landscapeRight":
                    MDConstants.orientationMap.put(name, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    callback.submit(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                case "unknown":
                    MDConstants.orientationMap.put(name, ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    callback.submit(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    break;
                case "landscape":
                    MDConstants.orientationMap.put(name, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    callback.submit(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭指定window
     *
     * @param data        参数
     * @param callbackId
     */
    public void closeToWin(String data, String callbackId) {
        // The raw data string is handed over unparsed as the identifier of the window to return
        // to.
        mdWebview.getMDWindow().popToWindow(data);
    }

    /**
     * 关闭窗口
     *
     * @param data        参数
     * @param callbackId
     */
    public void closeWin(String data, String callbackId) {
        // Empty data closes the calling window with a null parameter. After closing, a non-empty
        // "result" field is forwarded to the global MDConstants.mIWinClose listener, if one is
        // set.
        WindowParam param = null;
        if (!MDTextUtil.isEmpty(data)) {
            param = MDGsonUtil.getInstance().fromJson(data, WindowParam.class);
        }
        mdWebview.getMDWindow().closeWindow(param);
        try {
            if(!MDTextUtil.isEmpty(data)) {
                JSONObject object = new JSONObject(data);
                String result = object.optString("result");
                if (!MDTextUtil.isEmpty(result) && MDConstants.mIWinClose != null) {
                    MDConstants.mIWinClose.onWinClose(result);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置窗口的属性
     *
     * @param data        参数
     * @param callbackId
     */
    public void setWinAttr(String data, String callbackId) {
        // Empty data does nothing; malformed JSON is logged and no attribute is changed.
        if (!MDTextUtil.isEmpty(data)) {
            try {
                mdWebview.getMDWindow().setWinAttr(new JSONObject(data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 动态添加frame
     *
     * @param data        参数
     * @param callbackId
     */
    public void openFrame(String data, String callbackId) {
        // Like openWin, requires name and url and resolves the url against the calling page; a
        // missing bgColor falls back to MDConstants.FRAME_BACKGROUNDCOLOR.
        if (!MDTextUtil.isEmpty(data)) {
            WindowParam param = MDGsonUtil.getInstance().fromJson(data, WindowParam.class);
            if (MDTextUtil.isEmpty(param.name) || MDTextUtil.isEmpty(param.url)) {
                Logger.log("", 2, "name或者url为空", 0);
                return;
            }
            if (MDTextUtil.isEmpty(param.bgColor)) {
                param.bgColor = MDConstants.FRAME_BACKGROUNDCOLOR;
            }
            //对url进行转换 实现路径替换转义
            if (param.pageParam != null) {
                param.mdpageParams = param.pageParam.toString();
            }
            param.realUrl = MDWebPathUtil.getUrlNativePath(param.url, mdWebview.getUrl());
            mdWebview.getMDWindow().openFrame(param);
        }
    }

    /**
     * 更新frame的属性
     *
     * @param data        参数
     * @param callbackId
     */
    public void setFrameAttr(String data, String callbackId) {
        // Passes both the parsed WindowParam and the raw JSONObject to setFrameAttr, after turning
        // pageParam into its text form.
        if (!MDTextUtil.isEmpty(data)) {
            WindowParam param = MDGsonUtil.getInstance().fromJson(data, WindowParam.class);
            if (param.pageParam != null) {
                param.mdpageParams = param.pageParam.toString();
            }
            try {
                mdWebview.getMDWindow().setFrameAttr(param, new JSONObject(data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 执行frame动画
     *
     * @param data        参数
     * @param callbackId
     */
    public void doFrameAnimation(String data, String callbackId) {
        if (!MDTextUtil.isEmpty(data)) {
            // The callback id goes with the animation so the window can report back to the caller
            // through it.
            FrameAnimation param = MDGsonUtil.getInstance().fromJson(data, FrameAnimation.class);
            mdWebview.getMDWindow().doFrameAnimation(param, callbackId, mdWebview);
        }
    }

    /**
     * 将指定frame调整到前面
     *
     * @param data        参数
     * @param callbackId
     */
    public void bringFrameToFront(String data, String callbackId) {
        if (MDTextUtil.isEmpty(data)) {
            return;
        }
        // "from" names the frame to move and is required; "to" may be absent, in which case null
        // is passed on.
        Map<String, String> map = MDGsonUtil.jsonToMap(data);
        String fromFrame = map.get("from");
        if (MDTextUtil.isEmpty(fromFrame)) {
            return;
        }
        String toFrame = map.get("to");
        mdWebview.getMDWindow().bringFrameToFront(fromFrame, toFrame);
    }

    /**
     * 将指定frame调整到后面
     *
     * @param data        参数
     * @param callbackId
     */
    public void sendFrameToBack(String data, String callbackId) {
        if (MDTextUtil.isEmpty(data)) {
            return;
        }
        Map<String, String> map = MDGsonUtil.jsonToMap(data);
        String fromFrame = map.get("from");
        if (MDTextUtil.isEmpty(fromFrame)) {
            return;
        }
        String toFrame = map.get("to");
        mdWebview.getMDWindow().sendFrameToBack(fromFrame, toFrame);
    }

    /**
     * 关闭frame
     *
     * @param data        参数
     * @param callbackId
     */
    public void closeFrame(String data, String callbackId) {
        // Empty data closes the frame belonging to the calling webview itself; data without a
        // "name" closes nothing.
        String frameName;
        if (MDTextUtil.isEmpty(data)) {
            frameName = mdWebview.getName();
        } else {
            frameName = MDGsonUtil.jsonToMap(data).get("name");
            if (MDTextUtil.isEmpty(frameName)) {
                return;
            }
        }
        mdWebview.getMDWindow().closeFrame(frameName);
    }

    /**
     * 动态打开frameGroup
     *
     * @param data        参数
     * @param callbackId
     */
    public void openFrameGroup(String data, String callbackId) {
        // Every child frame's url is resolved against the calling page and its pageParam turned
        // into text before the group opens under the caller's name with the caller's callback id.
        if (!MDTextUtil.isEmpty(data)) {
            WindowParam param = MDGsonUtil.getInstance().fromJson(data, WindowParam.class);
            if (param.pageParam != null) {
                param.mdpageParams = param.pageParam.toString();
            }
            if (param != null && param.frames != null) {
                for (WindowParam item : param.frames) {
                    //对url进行转换 实现路径替换转义
                    item.realUrl = MDWebPathUtil.getUrlNativePath(item.url, mdWebview.getUrl());
                    if (item.pageParam != null) {
                        item.mdpageParams = item.pageParam.toString();
                    }
                }
            }
            mdWebview.getMDWindow().openFrameGroup(param, mdWebview.getName(), callbackId);
        }
    }

    /**
     * 关闭FrameGroup
     *
     * @param data        参数
     * @param callbackId
     */
    public void closeFrameGroup(String data, String callbackId) {
        // Requires a "name"; empty data or a missing name closes nothing.
        if (!MDTextUtil.isEmpty(data)) {
            String frameGroupName = MDGsonUtil.jsonToMap(data)
                    .get("name");
            if (MDTextUtil.isEmpty(frameGroupName)) {
                return;
            }
            mdWebview.getMDWindow().closeFrameGroup(frameGroupName);
        }
    }

    /**
     * 更新FrameGroup的frameIndex
     *
     * @param data        参数
     * @param callbackId
     */
    public void setFrameGroupIndex(String data, String callbackId) {
        if (!MDTextUtil.isEmpty(data)) {
            WindowParam param = MDGsonUtil.getInstance().fromJson(data, WindowParam.class);
            mdWebview.getMDWindow().setFrameGroupIndex(param);
        }
    }

    /**
     * 动态设置FrameGroup属性
     *
     * @param data        参数
     * @param callbackId
     */
    public void setFrameGroupAttr(String data, String callbackId) {
        if (!MDTextUtil.isEmpty(data)) {
            WindowParam param = MDGsonUtil.getInstance().fromJson(data, WindowParam.class);
            mdWebview.getMDWindow().setFrameGroupAttr(param);
        }
    }

    /**
     * 去除启动view
     *
     * @param data        参数
     * @param callbackId
     */
    public void removeLaunchView(String data, String callbackId) {
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.pelronor.manualclose"));
    }

    /**
     * 打开traceview
     *
     * @param data
     * @param callbackId
     */
    public void startMethodTracing(String data, String callbackId) {
        Debug.startMethodTracing("/mnt/sdcard/test");
    }

    /**
     * 停止traceview
     *
     * @param data
     * @param callbackId
     */
    public void stopMethodTracing(String data, String callbackId) {
        Debug.stopMethodTracing();
    }

    /**
     * 执行脚本
     *
     * @param data        参数
     * @param callbackId
     */
    public void execScript(String data, String callbackId) {
        // Needs a script and at least one target, the window name or the frame name; otherwise
        // nothing runs.
        if (!MDTextUtil.isEmpty(data)) {
            Map<String, String> map = MDGsonUtil.jsonToMap(data);
            String script = map.get("script");
            if (MDTextUtil.isEmpty(script)) {
                return;
            }
            String winName = map.get("name");
            String frameName = map.get("frameName");
            if (MDTextUtil.isEmpty(winName) && MDTextUtil.isEmpty(frameName)) {
                return;
            }
            mdWebview.getMDWindow().execScript(winName, frameName, script);
        }
    }

    /**
     * 监听客户端或web端事件
     *
     * @param data        参数
     * @param callbackId
     */
    public void addEventListener(String data,
                                 String callbackId) {
        if (MDTextUtil.isEmpty(data)) {
            return;
        }
        HashMap<String, String> map = MDGsonUtil.jsonToMap(data);
        String eventType = map.get("name");
        if (MDTextUtil.isEmpty(eventType)) {
            return;
        }
        // The scroll thresholds live in global MDConstants fields, so the latest registration sets
        // them for every webview. A missing "extra" resets the threshold to 0 and malformed extra
        // keeps the old value; for example extra {"threshold":50} on "scrolltobottom" sets
        // THRESHOLDBOTTOM to 50.
        if (eventType.equals("scrolltotop")) {
            String params = map.get("extra");
            if (MDTextUtil.isEmpty(params)) {
                MDConstants.THRESHOLDTOP = 0;
            } else {
                try {
                    MDConstants.THRESHOLDTOP = new JSONObject(params).optInt("threshold");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (eventType.equals("scrolltobottom")) {
            String params = map.get("extra");
            if (MDTextUtil.isEmpty(params)) {
                MDConstants.THRESHOLDBOTTOM = 0;
            } else {
                try {
                    MDConstants.THRESHOLDBOTTOM = new JSONObject(params).optInt("threshold");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // 存到事件监听列表中
        mdWebview.addEvent(eventType, callbackId);
    }

    /**
     * 发送自定义事件
     *
     * @param data
     * @param callbackId
     */
    @Override
    public void sendEvent(String data,
                          String callbackId) {
        // Names listed in MDConstants.SYSTEMEVENTES are refused, so a page can only dispatch its
        // own events; "extra" is passed through as a string.
        if (MDTextUtil.isEmpty(data)) {
            return;
        }
        HashMap<String, String> map = MDGsonUtil.jsonToMap(data);
        String eventType = map.get("name");
        if (MDTextUtil.isEmpty(eventType)) {
            return;
        }
        if (MDConstants.SYSTEMEVENTES.contains(eventType)) {
            return;
        }
        String params = map.get("extra");
        mdWebview.getMDWindow().dispatchEvnets(eventType, params);
    }

    /**
     * 移除事件监听
     *
     * @param data        参数
     * @param callbackId
     */
    public void removeEventListener(String data,
                                    String callbackId) {
        if (MDTextUtil.isEmpty(data)) {
            return;
        }
        Map<String, String> map = MDGsonUtil.jsonToMap(data);
        String eventName = map.get("name");
        if (MDTextUtil.isEmpty(eventName)) {
            return;
        }
        // Removal is by event name on the calling webview only.
        mdWebview.removeEvent(eventName);
    }

    /**
     * 获取已经注册事件列表
     *
     * @param data
     * @return
     */
    public String getEventList(String data, String callbackId) {
        // No "name" returns the calling webview's listeners, while a name looks them up through
        // the window, optionally for "frameName". An empty callbackId returns the list directly;
        // otherwise it is sent through the callback and null is returned.
        HashMap<String, String> map = MDGsonUtil.jsonToMap(data);
        String eventType = map.get("name");
        String events = null;
        if (MDTextUtil.isEmpty(eventType)) {
            events = mdWebview.getEventListeners();
        } else {
            events = mdWebview.getMDWindow().getEventsLisener(eventType, map.get("frameName"));
        }
        if (TextUtils.isEmpty(callbackId)) {
            return events;
        }
        excuteCallback(callbackId, events, null);
        return null;
    }

    /**
     * 网络请求
     *
     * @param data
     * @param callbackId
     */
    public void ajax(String data, String callbackId) {
        // Requests without a url are dropped silently. For method "instance" the url is
        // percent-encoded while keeping the listed separators, so "a b?x=1" becomes "a%20b?x=1".
        if (MDTextUtil.isEmpty(data)) {
            return;
        }
        final MDRequest request = MDJsonUtil.fromJson(data, MDRequest.class);
        if (MDTextUtil.isEmpty(request.url)) {
            return;
        }
        RequestParam requestParam = MDHttpUtil.createRequestParam(request, mContext);
        final CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.callbackId = callbackId;
        if ("instance".equals(request.method)) {
            request.url = Uri.encode(request.url, "/?:=&#@+$");
        }

        // Builds the reply text by hand as {"status":1,"body":...,"headers":{...}}. A body
        // starting with "{" or "[" is inserted unquoted as JSON, any other text is escaped and
        // quoted (body ok gives "body":"ok"), and an empty body becomes {}. Headers are filled
        // only when returnAll is set.
        IHttpCallback callback = new IHttpCallback() {
            @Override
            public void callbackSuccess(Map<String, Object> headers, String body) {
                StringBuilder values = new StringBuilder();
                values.append("{");
                try {
                    values.append("\"status\":")
                            .append(1)
                            .append(",");
                    values.append("\"body\":");
                    if (!TextUtils.isEmpty(body)) {
                        if (body.startsWith("{") || body.startsWith("[")) {
                            values.append(body);
                        } else {
                            values.append("\"")
                                    .append(ScriptInjector.escape(body))
                                    .append("\"");
                        }
                    } else {
                        values.append("{}");
                    }
                    values.append(",");
                    com.alibaba.fastjson.JSONObject headersObject
                            = new com.alibaba.fastjson.JSONObject();
                    if (request.returnAll && headers != null) {
                        Set<Map.Entry<String, Object>> set = headers.entrySet();
                        for (Map.Entry<String, Object> item : set) {
                            headersObject.put(item.getKey(), item.getValue());
                        }
                    }
                    values.append("\"headers\":")
                            .append(headersObject.toString());
                } catch (com.alibaba.fastjson.JSONException e) {
                    e.printStackTrace();
                }
                values.append("}");
                callbackInfo.data = values.toString();
                excuteCallback(callbackInfo);
            }

            @Override
            public void callbackFaild(int errorCode, String errorMsg) {
                // Errors go in callbackInfo.error, decoded by MDRequestError from the code and
                // message.
                callbackInfo.error = MDRequestError.decodeErrorInfo(errorCode, errorMsg);
                excuteCallback(callbackInfo);
            }

            @Override
            public void callProcess(long currentSize, long totalSize) {
                // A zero total is skipped to avoid dividing by zero. The percentage is computed in
                // long arithmetic before the cast, so 512 of 2048 bytes gives 25. Progress is sent
                // with status 0 only when report is set, reusing the same CallbackInfo whose data
                // is overwritten each time.
                if (totalSize == 0) {
                    return;
                }
                if (request.report) {
                    com.alibaba.fastjson.JSONObject object
                            = new com.alibaba.fastjson.JSONObject();
                    int percent = (int) (100 * currentSize / totalSize);
                    try {
                        object.put("status", 0);
                        object.put("progress", percent);
                    } catch (com.alibaba.fastjson.JSONException e) {
                        e.printStackTrace();
                    }
                    callbackInfo.data = object.toString();
                    excuteCallback(callbackInfo);
                }
            }
        };
        // Without a RequestParam the query parameters, headers and body are all passed as null.
        Map<String, String> params = requestParam == null ? null : requestParam.getReqValueParams();
        Map<String, String> headers = requestParam == null ? null : requestParam.getReqHeaders();
        String body = requestParam == null ? null : requestParam.getBodyStr();
        if (requestParam != null) {
            requestParam.getReqFileParams();
        }
        // An empty method or "get" sends a GET; only "post" carries file parameters and a body.
        // The comparisons are case-sensitive and an unlisted method sends nothing. request.tag
        // lets cancelAjax cancel the request later.
        if (MDTextUtil.isEmpty(request.method) || request.method.equals("get")) {
            HttpControl.getHttpControl().get(request.url, params, headers, request.tag,
                    request.timeout, request.cache, request.ignore_cert, callback);
        } else if (request.method.equals("post")) {
            HttpControl.getHttpControl().post(request.url, params, headers, requestParam.getReqFileParams(), body, request.tag,
                    request.timeout, request.cache, request.ignore_cert, callback);
        } else if (request.method.equals("put")) {
            HttpControl.getHttpControl().put(request.url, params, headers, request.tag,
                    request.timeout, request.cache, request.ignore_cert, callback);
        } else if (request.method.equals("delete")) {
            HttpControl.getHttpControl().delete(request.url, params, headers, request.tag,
                    request.timeout, request.cache, request.ignore_cert, callback);
        } else if (request.method.equals("head")) {
            HttpControl.getHttpControl().head(request.url, params, headers, request.tag,
                    request.timeout, request.cache, request.ignore_cert, callback);
        }
    }

    /**
     * 取消网络请求
     *
     * @param data
     * @param callbackId
     */
    public void cancelAjax(String data, String callbackId) {
        if (MDTextUtil.isEmpty(data)) {
            return;
        }
        // Cancels by the same tag the page passed in its ajax request; a missing tag cancels
        // nothing.
        Map<String, String> params = MDJsonUtil.jsonToMap(data);
        String tag = params.get("tag");
        if (MDTextUtil.isEmpty(tag)) {
            return;
        }
        HttpControl.getHttpControl().cannelTask(tag);
    }

    /**
     * 文件下载
     *
     * @param data
     * @param callbackId
     */
    public void download(String data, String callbackId) {
        // Both url and savePath are required. savePath is mapped to a real file path and its
        // parent directories are created first. The encoded url is also passed as the task tag,
        // which cancelDownload relies on.
        if (MDTextUtil.isEmpty(data)) {
            return;
        }
        final MDDownload downloadParam = MDJsonUtil.fromJson(data, MDDownload.class);
        if (MDTextUtil.isEmpty(downloadParam.url)) {
            return;
        }
        if (MDTextUtil.isEmpty(downloadParam.savePath)) {
            return;
        }
        String filePath = MDModlueUtil.getRealFilePath(downloadParam.savePath, mContext.getApplicationContext());
        final File targetFile = new File(filePath);
        File parentFile = targetFile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        final CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.callbackId = callbackId;
        // One JSON object is shared by all three callbacks, so the final message still carries the
        // fileSize set during progress. State 0 means in progress, 1 done and 2 failed.
        final com.alibaba.fastjson.JSONObject object =
                new com.alibaba.fastjson.JSONObject();
        downloadParam.url = Uri.encode(downloadParam.url, "/?:=&#@+$");
        IHttpCallback callback = new IHttpCallback() {
            @Override
            public void callbackSuccess(Map<String, Object> headers, String body) {
                object.put("percent", 100);
                object.put("savePath", targetFile.toString());
                object.put("state", 1);
                callbackInfo.data = object.toString();
                excuteCallback(callbackInfo);
            }

            @Override
            public void callbackFaild(int errorCode, String errorMsg) {
                object.put("state", 2);
                callbackInfo.data = object.toString();
                excuteCallback(callbackInfo);
            }

            @Override
            public void callProcess(long currentSize, long totalSize) {
                if (totalSize == 0) {
                    return;
                }
                if (downloadParam.report) {
                    int percent = (int) (100 * currentSize / totalSize);
                    // A computed 100 percent is held back so that only callbackSuccess reports
                    // 100, together with state 1.
                    if (percent == 100) {
                        return;
                    }
                    try {
                        object.put("fileSize", totalSize);
                        object.put("percent", percent);
                        object.put("state", 0);
                        object.put("savePath", targetFile.toString());
                    } catch (com.alibaba.fastjson.JSONException e) {
                    }
                    callbackInfo.data = object.toString();
                    excuteCallback(callbackInfo);
                }
            }
        };
        HttpControl.getHttpControl().download(downloadParam.url,
                targetFile.getParentFile().getAbsolutePath(),
                targetFile.getName(), downloadParam.url,
                callback);
    }

    /**
     * 取消下载
     *
     * @param data
     * @param callbackId
     */
    public void cancelDownload(String data, String callbackId) {
        if (MDTextUtil.isEmpty(data)) {
            return;
        }
        Map<String, String> params = MDJsonUtil.jsonToMap(data);
        String url = params.get("url");
        if (MDTextUtil.isEmpty(url)) {
            return;
        }
        // the download is tagged with its url as download() encodes it
        HttpControl.getHttpControl().cannelTask(Uri.encode(url, "/?:=&#@+$"));
    }

    /**
     * 创建本地通知
     *
     * @param data
     * @param callbackId
     */
    public String sendLocalNotification(String data, String callbackId) {
        // Returns the notification id as a string, or "0" when data is empty.
        if (MDTextUtil.isEmpty(data)) {
            return "0";
        }
        int id = NotificationHelper.getInstance(mContext).sendNotification(data, mContext);
        return String.valueOf(id);
    }

    /**
     * 通过id主动取消本地通知
     *
     * @param data
     * @param callbackId
     */
    public void cancelLocalNotification(String data, String callbackId) {
        // Empty data cancels id 0; data without an "id" throws JSONException, which is only
        // logged.
        if (MDTextUtil.isEmpty(data)) {
            NotificationHelper.getInstance(mContext).cancelNotification(0);
            return;
        }

        try {
            JSONObject object = new JSONObject(data);
            NotificationHelper.getInstance(mContext).cancelNotification(object.getInt("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * toast提示
     *
     * @param data
     * @param callbackId
     */
    public void toast(String data, String callbackId) {
        // If parsing fails, ToastHelper receives a null parameter, the same as when data is empty.
        UIToastParam param = null;
        if (!MDTextUtil.isEmpty(data)) {
            try {
                param = MDGsonUtil.getInstance().fromJson(data, UIToastParam.class);
            } catch (Exception e) {
                MDModlueUtil.log("参数异常！");
            }
        }
        ToastHelper.show(param);
    }

    /**
     * 调用系统对话框
     *
     * @param data
     * @param callbackId
     */
    public void permissionAlert(String data, String callbackId) {
        // The message text is Base64 and is decoded first, taken either from msg or, when msg is
        // empty, from the build config value PRIVACY_CONTENT; with neither, no dialog appears. A
        // single entry in buttons replaces the default button label. The button only dismisses the
        // dialog and nothing is reported to the page.
        UIAlertParam param = new UIAlertParam();
        if (!MDTextUtil.isEmpty(data)) {
            param = MDGsonUtil.getInstance().fromJson(data, UIAlertParam.class);
        }
        final MessageDialog dialog = new MessageDialog(mContext);
        List<String> list = param.buttons;
        String cancelName = "确定";
        if (list != null && list.size() == 1) {
            cancelName = list.get(0);
        }

        String message = null;
        if (MDTextUtil.isEmpty(param.msg)) {
            String msg = (String) MDBuildConfigUtil.getBuildConfigValue(mContext, "PRIVACY_CONTENT");
            if (MDTextUtil.isEmpty(msg)) {
                return;
            }
            message = new String(Base64.decode(msg.getBytes(), Base64.DEFAULT));
        } else {
            message = new String(Base64.decode(param.msg.getBytes(), Base64.DEFAULT));
        }


        dialog.setTitle(param.title)
                .setDialogCancelable(true)
                .setCanceledTouchOutside(param.cancelAble)
                .setPositiveButton(cancelName)
                .setMessage(message)
                .setAlertButtonListener(new MessageDialog.AlertButtonListener() {
                    @Override
                    public void onAgree() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onDisagree() {

                    }

                    @Override
                    public void onDismiss() {

                    }
                })
                .show();

    }

    /**
     * 调用系统对话框
     *
     * @param data
     * @param callbackId
     */
    public void alert(String data, String callbackId) {
        UIAlertParam param = null;
        if (!MDTextUtil.isEmpty(data)) {
            param = MDGsonUtil.getInstance().fromJson(data, UIAlertParam.class);
        }
        // A null parameter is passed on when data is empty.
        mdWebview.getMDWindow().alert(param, mContext);
    }

    /**
     * 确认框
     *
     * @param data       参数
     * @param callbackId
     */
    public void confirm(String data, final String callbackId) {
        UIAlertParam param = null;
        if (!MDTextUtil.isEmpty(data)) {
            param = MDGsonUtil.getInstance().fromJson(data, UIAlertParam.class);
        }
        // buttonIndex is reported exactly as DialogFactory gives it, through the webview's
        // callback.
        mdWebview.getMDWindow().confirm(param, mContext, new DialogFactory.ButtonCallback() {
            @Override
            public void onButtonClick(int index) {
                CallbackInfo callbackInfo = new CallbackInfo();
                callbackInfo.callbackId = callbackId;
                Map<String, Integer> values = new HashMap<>();
                values.put("buttonIndex", index);
                callbackInfo.data = MDGsonUtil.getInstance().toJson(values);
                mdWebview.excuteCallback(callbackInfo);
            }
        });
    }

    /**
     * 输入框
     *
     * @param data
     * @param callbackId
     */
    public void prompt(String data, final String callbackId) {
        // The text watcher copies the field into inputBuffer after every edit and the button
        // callback reads it, so the reported text is what the field held at the moment of the
        // click.
        final StringBuffer inputBuffer = new StringBuffer();
        UIPromptParam param = MDTextUtil.isEmpty(data) ? null : MDGsonUtil.getInstance().fromJson(data, UIPromptParam.class);
        mdWebview.getMDWindow().prompt(param, mContext, new DialogFactory.ButtonCallback() {
            @Override
            public void onButtonClick(int index) {
                CallbackInfo callbackInfo = new CallbackInfo();
                callbackInfo.callbackId = callbackId;
                Map<String, Object> values = new HashMap<>();
                values.put("buttonIndex", index);
                values.put("text", inputBuffer.toString());
                callbackInfo.data = MDGsonUtil.getInstance().toJson(values);
                mdWebview.excuteCallback(callbackInfo);
            }
        }, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                inputBuffer.delete(0, inputBuffer.length());
                inputBuffer.append(s.toString());
            }
        });
    }

    /**
     * actionsheet
     *
     * @param data
     * @param callbackId
     */
    public void actionSheet(String data, final String callbackId) {
        // At least one of buttons, cancelTitle, destructiveTitle or title is required, and
        // mContext must be a FragmentActivity. Cancel and destructive both report buttonIndex 0
        // with their own flag set, while other buttons report index plus one, so the first
        // ordinary button reports 1.
        if (!MDTextUtil.isEmpty(data)) {
            actionSheetParam = MDGsonUtil.getInstance().fromJson(data, UIActionSheetParam.class);
            if (actionSheetParam.buttons == null && actionSheetParam.cancelTitle == null &&
                    actionSheetParam.destructiveTitle == null && actionSheetParam.title == null) {
                return;
            }
            FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
            ActionSheetFragment.createBuilder(fragmentManager).setContext(mContext).setTitle(actionSheetParam.title)
                    .setDestructiveButtonTitle(actionSheetParam.destructiveTitle)
                    .setCancelButtonTitle(actionSheetParam.cancelTitle)
                    .setTag(mContext.getClass().getSimpleName())
                    .setOtherButtonTitles(actionSheetParam.buttons)
                    .setCancelListener(new ActionSheetFragment.OnCancelListener() {
                        @Override
                        public void onCancel() {
                            CallbackInfo callbackInfo = new CallbackInfo();
                            callbackInfo.callbackId = callbackId;
                            Map<String, Object> values = new HashMap<>();
                            values.put("cancelClicked", true);
                            values.put("destructiveClicked", false);
                            values.put("buttonIndex", 0);
                            callbackInfo.data = MDGsonUtil.getInstance().toJson(values);
                            excuteCallback(callbackInfo);
                        }
                    })
                    .setDestructiveListener(new ActionSheetFragment.OnDestructiveListener() {
                        @Override
                        public void onDestructive() {
                            CallbackInfo callbackInfo = new CallbackInfo();
                            callbackInfo.callbackId = callbackId;
                            Map<String, Object> values = new HashMap<>();
                            values.put("cancelClicked", false);
                            values.put("destructiveClicked", true);
                            values.put("buttonIndex", 0);
                            callbackInfo.data = MDGsonUtil.getInstance().toJson(values);
                            excuteCallback(callbackInfo);
                        }
                    })
                    .setItemClickListener(new ActionSheetFragment.OnItemClickListener() {
                        @Override
                        public void onItemClick(int index) {
                            CallbackInfo callbackInfo = new CallbackInfo();
                            callbackInfo.callbackId = callbackId;
                            Map<String, Object> values = new HashMap<>();
                            values.put("cancelClicked", false);
                            values.put("destructiveClicked", false);
                            values.put("buttonIndex", index + 1);
                            callbackInfo.data = MDGsonUtil.getInstance().toJson(values);
                            excuteCallback(callbackInfo);
                        }
                    }).show();
        }
    }


    /**
     * 设置等待框
     *
     * @param data
     * @param callbackId
     */
    public void showProgress(String data,
                             String callbackId) {
        // Empty data is treated as {}, giving the default text and modal true. modal true makes
        // the dialog non-cancelable. A call while a dialog is showing returns without changing its
        // text, and nothing is shown if the activity is finishing.
        String text = "加载中...";
        boolean modal = true;
        try {
            JSONObject object = new JSONObject(MDTextUtil.isEmpty(data) ? "{}" : data);
            text = object.optString("content", "加载中...");
            modal = object.optBoolean("modal", true);
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }
            progressDialog = DialogFactory.createProgressDialog(mContext);
            progressDialog.setCanceledOnTouchOutside(!modal);//false 可以取消, true不可以取消
            progressDialog.setMessage(text);
            progressDialog.setCancelable(!modal);//跟上面的一样
            if (!((Activity) mContext).isFinishing()) {
                progressDialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭等待框
     *
     * @param data
     * @param callbackId
     */
    public void hideProgress(String data,
                             String callbackId) {
        // Only dismisses; the field keeps the old dialog, which is replaced on the next
        // showProgress.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 打开日期选择器
     *
     * @param data
     * @param callbackId
     */
    public void openPicker(String data,
                           final String callbackId) {
        // The same values map serves all three listeners and each writes all five keys, with
        // unpicked parts as null. DatePicker months start at zero, so month index 2 is reported as
        // 3.
        UIDatePickerParam param = MDTextUtil.isEmpty(data) ? null : MDGsonUtil.getInstance().fromJson(data, UIDatePickerParam.class);
        final Map<String, Object> values = new HashMap<>();
        DialogFactory.showDatePicker(param, mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                values.put("year", year);
                values.put("month", month + 1);
                values.put("day", dayOfMonth);
                values.put("hour", null);
                values.put("minute", null);
                CallbackInfo callbackInfo = new CallbackInfo();
                callbackInfo.callbackId = callbackId;
                callbackInfo.data = MDGsonUtil.getInstance().toJson(values);
                mdWebview.excuteCallback(callbackInfo);
            }
        }, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                values.put("year", null);
                values.put("month", null);
                values.put("day", null);
                values.put("hour", hourOfDay);
                values.put("minute", minute);
                CallbackInfo callbackInfo = new CallbackInfo();
                callbackInfo.callbackId = callbackId;
                callbackInfo.data = MDGsonUtil.getInstance().toJson(values);
                mdWebview.excuteCallback(callbackInfo);
            }
        }, new DialogFactory.DateTimePickListener() {
            @Override
            public void onDateTimePicked(int year, int month, int dayOfMonth, int hourOfDay, int minute) {
                values.put("year", year);
                values.put("month", month + 1);
                values.put("day", dayOfMonth);
                values.put("hour", hourOfDay);
                values.put("minute", minute);
                CallbackInfo callbackInfo = new CallbackInfo();
                callbackInfo.callbackId = callbackId;
                callbackInfo.data = MDGsonUtil.getInstance().toJson(values);
                mdWebview.excuteCallback(callbackInfo);
            }
        });
    }

    /**
     * 保存键值对
     *
     * @param data
     * @param callbackId
     */
    public String setPrefs(String data, String callbackId) {
        // An object value is stored as its JSON text and anything else through optString, so a
        // number like 5 is stored as "5". Returns the stored value, "" for empty data, or null
        // when the JSON fails to parse.
        if (MDTextUtil.isEmpty(data)) {
            return "";
        }
        String value = null;
        try {
            JSONObject object = new JSONObject(data);
            String key = object.optString("key");
            JSONObject temp = object.optJSONObject("value");
            if (temp != null) {
                value = temp.toString();
            } else {
                value = object.optString("value");
            }

            CacheManager.getInstance(mContext).putString(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 获取键值对
     *
     * @param data
     * @param callbackId
     */
    public String getPrefs(String data, String callbackId) {
        // Returns the cached string for the requested key straight from CacheManager.
        GetPrefsReq req = MDJsonUtil.fromJson(data, GetPrefsReq.class);
        return CacheManager.getInstance(mContext).getString(req.getKey());
    }

    /**
     * 移除键值对
     *
     * @param data
     * @param callbackId
     */
    public void removePrefs(String data, String callbackId) {
        // Empty data and an empty JSON object both clear every stored key; otherwise only the
        // value under "key" is removed.
        if (MDTextUtil.isEmpty(data)) {
            CacheManager.getInstance(mContext).clear();
            return;
        }
        Map<String, String> map = MDJsonUtil.jsonToMap(data);
        if (map.size() == 0) {
            CacheManager.getInstance(mContext).clear();
            return;
        }
        CacheManager.getInstance(mContext).remove(map.get("key"));
    }

    /**
     * 打开数据库
     *
     * @param data
     * @param callbackId
     */
    public String openDatabase(String data, String callbackId) {
        // A parse failure or null data reports status false. The reply is {"status":...}, returned
        // directly when callbackId is empty and sent through the webview callback otherwise.
        boolean status = false;
        try {
            status = helper.openDatabase(mContext, data);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        Map<String, Object> value = new HashMap<>();
        value.put("status", status);
        String finalValue = MDGsonUtil.getInstance().toJson(value);
        if (TextUtils.isEmpty(callbackId)) {
            return finalValue;
        }
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.callbackId = callbackId;
        callbackInfo.data = finalValue;
        mdWebview.excuteCallback(callbackInfo);
        return null;
    }

    /**
     * 关闭数据库
     *
     * @param data
     * @param callbackId
     */
    public String closeDatabase(String data, String callbackId) {
        // Closes the database identified by name and path and reports {"status":...} in the same
        // return-or-callback way as openDatabase.
        Map<String, String> map = MDGsonUtil.jsonToMap(data);
        String name = map.get("name");
        String path = map.get("path");
        boolean status = helper.closeDatabase(name, path, mContext.getApplicationContext());
        Map<String, Object> value = new HashMap<>();
        value.put("status", status);
        String finalValue = MDGsonUtil.getInstance().toJson(value);
        if (TextUtils.isEmpty(callbackId)) {
            return finalValue;
        }
        excuteCallback(callbackId, finalValue, null);
        return null;
    }

    /**
     * 事务
     *
     * @param data
     * @param callbackId
     */
    public String transaction(String data, String callbackId) {
        // The operation string is passed unchanged to the helper, which decides what it means.
        Map<String, String> map = MDGsonUtil.jsonToMap(data);
        String name = map.get("name");
        String path = map.get("path");
        String operation = map.get("operation");
        boolean status = helper.transaction(name, path,
                operation, mContext.getApplicationContext());
        Map<String, Object> value = new HashMap<>();
        value.put("status", status);
        String finalValue = MDGsonUtil.getInstance().toJson(value);
        if (TextUtils.isEmpty(callbackId)) {
            return finalValue;
        }
        excuteCallback(callbackId, finalValue, null);
        return null;
    }

    /**
     * 执行sql语句
     *
     * @param data
     * @param callbackId
     */
    public String executeSql(String data, String callbackId) {
        // Any exception turns into status false with the exception's message; the serialized
        // ExecuteSqlRes is returned or sent.
        ExecuteSqlReq req = MDJsonUtil.fromJson(data, ExecuteSqlReq.class);
        ExecuteSqlRes res = new ExecuteSqlRes();
        try {
            boolean executeSql = helper.executeSql(req.getName(), req.getPath(),
                    req.getSql(), mContext.getApplicationContext());
            res.setStatus(executeSql);
        } catch (Exception e) {
            res.setStatus(false);
            res.setMsg(e.getMessage());
            e.printStackTrace();
        }
        String finalValue = res.toString();
        if (TextUtils.isEmpty(callbackId)) {
            return finalValue;
        }
        excuteCallback(callbackId, finalValue, null);
        return null;
    }

    /**
     * 查询sql
     *
     * @param data       sql
     * @param callbackId
     */
    public String selectSql(String data, String callbackId) {
        // The rows come back as a list of column maps serialized to JSON in the data field; any
        // exception gives status false with its message.
        ExecuteSqlReq req = MDJsonUtil.fromJson(data, ExecuteSqlReq.class);
        ExecuteSqlRes res = new ExecuteSqlRes();
        try {
            List<Map<String, Object>> values = helper.selectSql(req.getName(), req.getPath(),
                    req.getSql(), mContext.getApplicationContext());
            res.setStatus(true);
            res.setData(MDJsonUtil.toJson(values));
        } catch (Exception e) {
            res.setStatus(false);
            res.setMsg(e.getMessage());
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(callbackId)) {
            return res.toString();
        }
        excuteCallback(callbackId, res.toString(), null);
        return null;
    }

    /**
     * 获取经纬度
     *
     * @param data
     * @param callbackId
     */
    @SuppressLint("MissingPermission")
    public void startLocation(final String data, String callbackId) {
        // The callback id is stored before the permission request, and the listener is built only
        // once, so later calls reuse it. Each fix sends latitude, longitude and a millisecond
        // timestamp. If permission is denied, nothing is sent.
        locationCallbackId = callbackId;
        setPermiss(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION
                , Manifest.permission.ACCESS_FINE_LOCATION}, new PermissionUtils.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                if (locationClient == null) {
                    locationClient = new NativeLoaction(new MDLoactionListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            if (location != null) {
                                double latitude = location.getLatitude();
                                double longitude = location.getLongitude();
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("latitude", latitude);
                                    object.put("longitude", longitude);
                                    object.put("timestamp", System.currentTimeMillis());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                excuteCallback(locationCallbackId, object.toString(), null);
                            }
                        }
                    });
                }
                if (!MDTextUtil.isEmpty(data)) {
                    try {
                        JSONObject object = new JSONObject(data);
                        // setAudoStop is called only when autoStop is false or missing, so once it
                        // has been turned off this code never turns it back on.
                        boolean audoStop = object.optBoolean("autoStop");
                        if (!audoStop) {
                            locationClient.setAudoStop(false);
                        }
                        // optDouble returns NaN for a missing key and NaN is never greater than
                        // 1.0, so the filter only changes for values above 1, for example 5.
                        double filter = object.optDouble("filter");
                        if (filter > 1.0d) {
                            locationClient.setFilter(Float.valueOf(object.optString("filter")));
                        }

                        // "10m" and "100m" select level 1 and "1km" and "3km" level 2; other
                        // strings leave the previous accuracy in place.
                        String accuranlyLevel = object.optString("accuracy");
                        if (!MDTextUtil.isEmpty(accuranlyLevel)) {
                            switch (accuranlyLevel) {
                                case "10m":
                                case "100m":
                                    locationClient.setAccuracy(1);
                                    break;
                                case "1km":
                                case "3km":
                                    locationClient.setAccuracy(2);
                                    break;
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                locationClient.startLocation(mContext.getApplicationContext(), JSBridge.this, locationCallbackId);
            }

            @Override
            public void onPermissionDenied(String[] deniedPermission) {

            }
        });
    }

    /**
     * 取消获取地理位置
     *
     * @param data
     * @param callbackId
     */
    public void stopLocation(String data, String callbackId) {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    /**
     * 根据经纬度获取地址
     *
     * @param data
     * @param callbackId
     */
    public void getAddress(final String data, final String callbackId) {
        // After location permission is granted, posts a reverse-geocoding request whose location
        // parameter is "lat,long", for example "31.2,121.5"; a missing coordinate becomes NaN. The
        // request uses a 6000 ms timeout and the url as its tag.
        setPermiss(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION
                , Manifest.permission.ACCESS_FINE_LOCATION}, new PermissionUtils.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                RequestParam requestParam = new RequestParam();
                String urlReal = "";
                try {
                    JSONObject object = new JSONObject(data);
                    urlReal = "http://api.map.baidu.com/geocoder/v2/";
                    requestParam.addValueParam("location", object.optDouble("latitude")
                            + "," + object.optDouble("longitude"));
                    requestParam.addValueParam("ak", "YOUR_BAIDU_MAP_AK");
                    requestParam.addValueParam("output", "json");
                    requestParam.addValueParam("pois", "1");
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }

                IHttpCallback callbackResult = new IHttpCallback() {
                    @Override
                    public void callbackSuccess(Map<String, Object> headers, String body) {
                        // Reads result.formatted_address and the addressComponent fields; street
                        // is the street name joined to the number, so "Main St" and "12" give
                        // "Main St12". A missing key throws JSONException, which is only logged.
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            Map<String, Object> map = new HashMap<>();
                            map.put("address", jsonObject.getJSONObject("result")
                                    .getString("formatted_address"));
                            AddressComponent addressComponent = new AddressComponent();
                            JSONObject temp = jsonObject.getJSONObject("result").
                                    getJSONObject("addressComponent");
                            addressComponent.country = temp.getString("country");
                            addressComponent.province = temp.getString("province");
                            addressComponent.city = temp.getString("city");
                            addressComponent.district = temp.getString("district");
                            addressComponent.street = temp.getString("street") + temp.getString("street_number");
                            map.put("component", addressComponent);
                            CallbackInfo callbackInfo = new CallbackInfo();
                            callbackInfo.callbackId = callbackId;
                            callbackInfo.data = MDGsonUtil.getInstance().toJson(map);
                            mdWebview.excuteCallback(callbackInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void callbackFaild(int errorCode, String errorMsg) {
                        // The failure reply puts the error message under "msg" in the callback's
                        // error field.
                        Map<String, String> map = new HashMap<>();
                        map.put("msg", errorMsg);
                        CallbackInfo callbackInfo = new CallbackInfo();
                        callbackInfo.callbackId = callbackId;
                        callbackInfo.error = MDJsonUtil.toJson(map);
                        excuteCallback(callbackInfo);
                    }

                    @Override
                    public void callProcess(long currentSize, long totalSize) {

                    }
                };
                HttpControl.getHttpControl().post(urlReal, requestParam.getReqValueParams(),
                        requestParam.getReqHeaders(), null,
                        requestParam.getBodyStr(), urlReal,
                        6000L, false, false, callbackResult);
            }

            @Override
            public void onPermissionDenied(String[] deniedPermission) {

            }
        });
    }

    /**
     * 拨号
     *
     * @param data       json字符串
     * @param callbackId
     */
    public void call(String data, String callbackId) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call. FLAG_ACTIVITY_NEW_TASK lets it start even when mContext is not an Activity.
        if (MDTextUtil.isEmpty(data)) {
            MDModlueUtil.log("参数不能为空！");
            return;
        }
        Map<String, String> map = MDGsonUtil.jsonToMap(data);
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + map.get("number")));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * 短信发送
     *
     * @param data
     * @param callbackId
     */
    public void sms(String data, final String callbackId) {
        // When silent is set, the messages are sent in the background after SEND_SMS is granted,
        // through SmsPermissionListener. Otherwise the messaging app opens addressed to the first
        // number only, with the text prefilled.
        SmsParam param = null;
        if (!MDTextUtil.isEmpty(data)) {
            param = MDGsonUtil.getInstance().fromJson(data, SmsParam.class);
        }
        if (param.silent) {
            PermissionUtils.requestPermissions(mContext, 1,
                    new String[]{Manifest.permission.SEND_SMS},
                    new SmsPermissionListener(mdWebview, callbackId, param), null);
        } else {
            Uri smsToUri = Uri.parse("smsto:" + param.numbers.get(0));
            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            intent.putExtra("sms_body", param.text);
            mContext.startActivity(intent);
        }

    }

    /**
     * 获取设备信息
     *
     * @param data
     * @param callbackId
     */
    public String devices(String data, final String callbackId) {
        // Only an Activity context requests READ_PHONE_STATE; otherwise "{}" is returned. The
        // return value contains the identifiers only if the grant callback ran before setPermiss
        // returned, and imei and meid are read only from M and O onward. Any exception adds an
        // "error" key instead.
        final JSONObject object = new JSONObject();
        if (mContext instanceof Activity) {
            setPermiss(new String[]{Manifest.permission.READ_PHONE_STATE}
                    , new PermissionUtils.OnPermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    String IMEI = tm.getImei();
                                    object.put("imei", IMEI);
                                }
                                DeviceInfo.init(mContext);
                                String serialNumber = Build.SERIAL;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    String MEID = tm.getMeid();
                                    object.put("meid", MEID);
                                }
                                String androidId = Settings.System.getString(mContext.getContentResolver(),
                                        Settings.Secure.ANDROID_ID);
                                object.put("imsi", DeviceInfo.getImsi());
                                object.put("mac", readMacAddress(mContext));
                                object.put("serial", serialNumber);
                                object.put("androidId", androidId);
                            } catch (Exception e) {
                                try {
                                    object.put("error", "手机权限未授权！");
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            // the ids also go to the callback: a grant that comes after the return
                            // reaches the page only there
                            excuteCallback(callbackId, object.toString(), null);
                        }

                        @Override
                        public void onPermissionDenied(String[] deniedPermission) {

                        }
                    });
        }

        return object.toString();
    }

    /**
     * 获取设备ID
     *
     * @param data
     * @param callbackId
     */
    @SuppressLint("MissingPermission")
    public String deviceId(String data, final String callbackId) {
        // The one-element array lets the grant callback store the id; the return value holds it
        // only if that callback ran before setPermiss returned, and otherwise it is "". A
        // non-Activity context reads the id directly.
        String device = "";
        final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (mContext instanceof Activity) {
            final String[] granted = {""};
            setPermiss(new String[]{Manifest.permission.READ_PHONE_STATE}
                    , new PermissionUtils.OnPermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            granted[0] = tm.getDeviceId();
                            excuteCallback(callbackId, granted[0], null);
                        }

                        @Override
                        public void onPermissionDenied(String[] deniedPermission) {

                        }
                    });
            device = granted[0];
        } else {
            device = tm.getDeviceId();
        }

        return device;
    }

    /**
     * Strips the colons from the Wi-Fi MAC, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff"; null or
     * empty is returned unchanged.
     */
    private static String readMacAddress(Context context) {
        WifiManager wifimanager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = wifimanager.getConnectionInfo();
        final String str = wifiinfo.getMacAddress();
        if (str != null && str.length() > 0) {
            return str.replace(":", "");
        } else {
            return str;
        }
    }

    /**
     * 邮件
     *
     * @param data       参数
     * @param callbackId
     */
    public void mail(String data, String callbackId) {
        EmailBodyParam param = null;
        if (!MDTextUtil.isEmpty(data)) {
            param = MDGsonUtil.getInstance().fromJson(data, EmailBodyParam.class);
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        String[] recipients = new String[param.recipients.size()];
        for (int i = 0; i < recipients.length; i++) {
            recipients[i] = param.recipients.get(i);
        }
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_TEXT, param.body);
        intent.putExtra(Intent.EXTRA_SUBJECT, param.subject);
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; param.attachments != null && i < param.attachments.size(); i++) {
            //android 7.0 以上版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uris.add(FileProvider.getUriForFile(mContext, mContext.getPackageName()
                        + ".fileProvider", new File(MDFileUtil.getAppSdcardPath()
                        + "/" + MDWebPathUtil.getFsPath(param.attachments.get(i)))));
            } else {
                uris.add(Uri.parse("file://" + MDFileUtil.getAppSdcardPath() + "/"
                        + MDWebPathUtil.getFsPath(param.attachments.get(i))));
            }
        }
        // The second setType replaces the first, so the intent goes out as "message/rfc822";
        // failures to start it are only logged.
        try {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intent.setType("*/*");
            intent.setType("message/rfc822");
            Intent.createChooser(intent, "Choose Email Client");
            mContext.startActivity(intent);
        } catch (Exception e) {
            MDModlueUtil.log("mail--------------->" + e.getLocalizedMessage());
        }
    }

    /**
     * 获取uri在本地的路径
     *
     * @param data
     * @param callbackId
     */
    public String getSchemeURLRealPath(String data, String callbackId) {
        // Maps the page-side "url" to a local file path and returns it directly.
        Map<String, String> temp = MDGsonUtil.jsonToMap(data);
        return MDModlueUtil.getRealFilePath(temp.get("url"), mContext.getApplicationContext());
    }

    /**
     * 自动安装app
     *
     * @param data
     * @param callbackId
     */
    public void installApp(String data, String callbackId) {
        // Maps "appUri" to a local path before handing it to AppManager for installation.
        Map<String, String> temp = MDGsonUtil.jsonToMap(data);
        String appUri = MDModlueUtil.getRealFilePath(temp.get("appUri"), mContext.getApplicationContext());
        AppManager.installApk(appUri, mContext);
    }

    /**
     * 打开外部应用
     *
     * @param data
     * @param callbackId
     */
    public void openApp(String data, String callbackId) {
        if (MDTextUtil.isEmpty(data)) {
            MDModlueUtil.log("参数不能为空！");
            return;
        }
        // Passes the bridge itself, the caller's name and the callback id to AppManager along with
        // the raw JSON.
        AppManager.launchApp(data, mdWebview.getName(), callbackId, mContext, this);
    }

    /**
     * 拉起页面
     *
     * @param intent
     * @param requestCode
     */
    public void launchIntent(Intent intent, int requestCode) {
        // Public entry so other code can start an activity whose result returns through this
        // module's onActivityResult; unknown request codes fall to the default case there.
        startActivityForResult(intent, requestCode);
    }

    /**
     * 获取文件路径
     *
     * @param data
     */
    public void getSystemFilePath(final String data, final String callbackId) {
        // Runs on a new thread. Copies the stream for "filePath" into <external
        // storage>/<package>/file/<fileName> in 1 KB chunks, deleting any existing file first.
        // Because this is off the main thread, results go through excuteCallbackOnMainThread with
        // {"path":...} on success or the exception message as the error.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> dataMap = MDGsonUtil.jsonToMap(data);
                String fileName = dataMap.get("fileName");
                FileOutputStream fos = null;
                InputStream is = null;
                try {
                    is = MDModlueUtil.getPathStream(dataMap.get("filePath"), mContext);
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                    if (path != null) {
                        String dirPath = path + File.separator + mContext.getPackageName()
                                + File.separator + "file/";
                        File file = new File(dirPath);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        File srcFile = new File(file, fileName);
                        if (srcFile.exists()) {
                            srcFile.delete();
                        } else {
                            srcFile.createNewFile();
                        }
                        fos = new FileOutputStream(srcFile);
                        byte[] buf = new byte[1024];
                        int len = 0;
                        while ((len = is.read(buf)) > 0) {
                            fos.write(buf, 0, len);
                        }
                        fos.close();
                        is.close();
                        JSONObject object = new JSONObject();
                        object.put("path", dirPath + fileName);
                        CallbackInfo callbackInfo = new CallbackInfo();
                        callbackInfo.callbackId = callbackId;
                        callbackInfo.data = object.toString();
                        callbackInfo.error = null;
                        excuteCallbackOnMainThread(callbackInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CallbackInfo callbackInfo = new CallbackInfo();
                    callbackInfo.callbackId = callbackId;
                    callbackInfo.error = String.valueOf(e.getMessage());
                    excuteCallbackOnMainThread(callbackInfo);
                }
                // Closes the streams again so they are also released when the copy failed partway.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * 判断包名应用是否安装
     *
     * @param data
     * @param callbackId
     */
    public String appIsInstalled(String data, String callbackId) {
        // Returns "true" or "false" as text for the package named in "appBundle".
        Map<String, String> temp = MDGsonUtil.jsonToMap(data);
        return AppManager.isAppInstalled(temp.get("appBundle"), mContext) + "";
    }

    /**
     * 重启应用
     *
     * @param data
     * @param callbackId
     */
    public void rebootApp(String data, String callbackId) {
        AppManager.restartApp(mContext);
    }

    /**
     * 获取媒体文件
     *
     * @param data
     * @param callbackId
     */
    public void getMedia(String data, final String callbackId) {

        // The callback id and options go into fields before the permission request because the
        // result arrives later in onActivityResult. CAMERA is requested even for album picks.
        // mediaType "video" or "pic" and sourceType "album" or "camera" select the action; other
        // values are only logged and no callback is sent.
        if (MDTextUtil.isEmpty(data)) {
            return;
        }

        mediaCallbackId = callbackId;
        final MDMedia media = mediaParam = MDGsonUtil.getInstance().fromJson(data, MDMedia.class);
        setPermiss(new String[]{Manifest.permission.CAMERA}, new PermissionUtils.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                switch (media.mediaType) {
                    case "video":
                        if (media.sourceType.equals("album")) {
                            pickVideo();
                        } else if (media.sourceType.equals("camera")) {
                            captureVideo();
                        } else {
                            Logger.log("", 2, "不支持类型:" + media.sourceType, 0);
                        }
                        break;
                    case "pic":
                        if (media.sourceType.equals("album")) {
                            pickPhoto();
                        } else if (media.sourceType.equals("camera")) {
                            takePhoto(media.encodingType);
                        } else {
                            Logger.log("", 2, "不支持类型:" + media.sourceType, 0);
                        }
                        break;
                    default:
                        Logger.log("", 2, "不支持类型:" + media.mediaType, 0);
                        break;
                }
            }

            @Override
            public void onPermissionDenied(String[] deniedPermission) {

            }
        });

    }

    /**
     * 图片保存至相册
     *
     * @param data
     * @param callbackId
     */
    public void saveMediaToAlbum(String data, String callbackId) {
        // resolveFilePath has already reported the error when it returns null. After saving,
        // status true is sent.
        String path = resolveFilePath(callbackId, data);
        if (path == null) {
            return;
        }
        MDImageUtil.saveImageToAlbum(new File(path), mContext);
        JSONObject object = new JSONObject();
        try {
            object.put("status", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        excuteCallback(callbackId, object.toString(), null);
    }

    /**
     * 开始录音
     *
     * @param data
     * @param callbackId
     */
    public void startRecord(String data, final String callbackId) {
        // "path" picks the destination; otherwise a timestamped .amr file under the app's audio
        // directory is used. If data is not valid JSON, recordPath keeps its previous value.
        // usesystem starts the system recorder; otherwise MDAudioManager records after
        // RECORD_AUDIO is granted.
        boolean userSystem = false;
        if (data != null) {
            try {
                JSONObject object = new JSONObject(data);
                if (!TextUtils.isEmpty(object.optString("path"))) {
                    this.recordPath = MDModlueUtil.getRealFilePath(object.optString("path"), mContext);
                } else {
                    this.recordPath = createAudioFilePath();
                }
                userSystem = object.optBoolean("usesystem");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            this.recordPath = createAudioFilePath();
        }
        if (userSystem) {
            startSystemRecorder(recordPath);
        } else {
            setPermiss(new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionUtils.OnPermissionListener() {
                @Override
                public void onPermissionGranted() {
                    MDAudioManager.getInstance().startRecord(recordPath);
                }

                @Override
                public void onPermissionDenied(String[] deniedPermission) {

                }
            });
        }
        // status true is sent right away, before permission is granted or recording has started.
        JSONObject object = new JSONObject();
        try {
            object.put("status", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        excuteCallback(callbackId, object.toString(), null);
    }

    /**
     * From Android N the target is registered in MediaStore's external audio table with its file
     * path in the DATA column and that content URI is passed as EXTRA_OUTPUT; before N a file URI
     * is used. The result is handled under REQUEST_RECORD_AUDIO.
     */
    private void startSystemRecorder(String path) {
        Uri uri = null;
        Intent intent = new Intent("android.provider.MediaStore.RECORD_SOUND");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, new File(path).getAbsolutePath());
            uri = mContext.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            uri = Uri.fromFile(new File(path));
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        this.startActivityForResult(intent, REQUEST_RECORD_AUDIO);
    }

    /**
     * 结束录音
     *
     * @param data
     * @param callbackId
     */
    public void stopRecord(String data, final String callbackId) {
        // The recorder's elapsed time is in milliseconds and is reported in whole seconds, so 2500
        // ms gives 2. The current path is reset afterwards even if stopping threw.
        JSONObject object = new JSONObject();
        try {
            long time = MDAudioManager.getInstance().stopReord();
            object.put("path", MDAudioManager.getInstance().getCurrentFilePath());
            object.put("duration", time / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MDAudioManager.getInstance().setCurrentFilePath();
        excuteCallback(callbackId, object.toString(), null);
    }

    /**
     * 开始播放
     *
     * @param data
     * @param callbackId
     */
    public void startPlay(String data,
                          final String callbackId) {
        // Resolves the path, then opens and closes a stream only to confirm the source exists.
        // Recording and any earlier playback are stopped before a new player is prepared
        // synchronously. A prepare failure reports an error and returns without starting.
        String path = resolveFilePath(callbackId, data);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Map<String, String> map = MDGsonUtil.jsonToMap(data);
        try {
            repeatCount = new JSONObject(data).optInt("repeats", 0);
            InputStream inputStream = MDModlueUtil.getPathStream(path, mContext);
            if (inputStream == null) {
                excuteCallback(callbackId, null, "参数不能为空 ");
                return;
            } else {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            stopRecord(null, null);
            stopPlay(null, null);
            player = new MediaPlayer();
            try {
                player.setDataSource(path);
                player.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                Logger.log("", 2, "播放文件出错", 0);
                excuteCallback(callbackId, null, "播放文件出错");
                return;
            }
            player.start();
            // On completion the repeat rule applies: 0 and 1 report status true, -1 switches to
            // looping, and a larger count restarts playback and counts down by one.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        if (repeatCount == 0) {
                            jsonObject.put("status", true);
                            excuteCallback(callbackId, jsonObject.toString(), null);
                        } else if (repeatCount == -1) {
                            player.setLooping(true);
                            player.start();
                        } else if (repeatCount == 1) {
                            jsonObject.put("status", true);
                            excuteCallback(callbackId, jsonObject.toString(), null);
                        } else {
                            player.start();
                            repeatCount--;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置播放模式
     *
     * @param data
     * @param callbackId
     */
    public void setPlayMode(String data,
                            final String callbackId) {
        // Mode 1 routes audio to the earpiece: from Lollipop the speaker is turned off,
        // communication mode is set and the volume keys control the voice-call stream; earlier
        // versions use in-call mode. Any other mode, including a missing one read as 0, restores
        // normal mode with the speaker on. These are global AudioManager settings that persist
        // afterwards.
        if (data == null) {
            excuteCallback(callbackId, null, "参数不能为空 ");
            Logger.log("", 2, "参数不能为空", 0);
            return;
        }
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        try {
            JSONObject jsonObject = new JSONObject(data);
            int mode = jsonObject.optInt("mode");
            if (mode == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    ((Activity) mContext).setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                } else {
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                }
            } else {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setMicrophoneMute(false);
                audioManager.setSpeakerphoneOn(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将应用切换至后台运行
     *
     * @param data
     * @param callbackId
     */
    public void moveTaskToBack(String data, final String callbackId) {
        // Only acts when the context is MDMainActivity.
        if (mContext instanceof MDMainActivity) {
            ((MDMainActivity) mContext).moveTaskToBack(true);
        }
    }

    /**
     * 关闭应用
     *
     * @param data
     * @param callbackId
     */
    public void closeApp(String data, final String callbackId) {
        MDApplication.getStack().exitApp();
    }

    /**
     * 结束播放
     *
     * @param data
     * @param callbackId
     */
    public void stopPlay(String data,
                         final String callbackId) {
        // Setting the player to null makes repeated calls do nothing.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Builds <app sdcard>/audio/<timestamp>.amr, creating the audio directory if needed; the
     * timestamp comes from createTimestampName.
     */
    private String createAudioFilePath() {
        File audioBaseFile = new File(MDFileUtil.getAppSdcardPath(), "audio");
        if (!audioBaseFile.exists()) {
            audioBaseFile.mkdirs();
        }
        File audioFile = new File(audioBaseFile.getPath() + File.separator + createTimestampName() + ".amr");
        return audioFile.getPath();
    }

    /**
     * 打开视频
     *
     * @param data
     * @param callbackId
     */
    public void openVideo(String data,
                          String callbackId) {
        // resolveFilePath already reports missing parameters; this adds a "file does not exist"
        // error only when it returns null.
        String path = resolveFilePath(callbackId, data);
        if (path == null) {
            excuteCallback(callbackId, null, "文件不存在 ");
            return;
        }
        playVideo(path);
    }

    /**
     * "url" wins over "path" when both are present, so {"path":"a","url":"b"} resolves "b". Null
     * data or neither key reports an error to the callback and returns null; otherwise the value
     * is mapped to a local file path.
     */
    private String resolveFilePath(String callbackId, String data) {
        if (data == null) {
            excuteCallback(callbackId, null, "参数不能为空 ");
            Logger.log("", 2, "参数不能为空", 0);
            return null;
        }
        Map<String, String> map = MDGsonUtil.jsonToMap(data);
        String path = map.get("path");
        if (!TextUtils.isEmpty(map.get("url"))) {
            path = map.get("url");
        }
        if (MDTextUtil.isEmpty(path)) {
            excuteCallback(callbackId, null, "参数不能为空 ");
            Logger.log("", 2, "参数不能为空", 0);
            return null;
        }

        return MDModlueUtil.getRealFilePath(path, mContext);
    }

    private void playVideo(String path) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        if (path.startsWith("http://") || path.startsWith("https://")) {
            String type = MimeTypeMap.getFileExtensionFromUrl(path);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
            intent.setDataAndType(Uri.parse(path), mimeType);
        } else {
            //android 7.0 以上版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileProvider",
                        new File(path)), "video/*");
            } else {
                intent.setDataAndType(Uri.fromFile(new File(path)), "video/*");
            }
        }
        mContext.startActivity(intent);

    }

    /**
     * duration is the MediaPlayer value in milliseconds. Both keys are written only when a path
     * exists, and results go to the callback saved by getMedia.
     */
    private void handleVideoResult(boolean status, String path, int duration, String error) {
        JSONObject object = new JSONObject();

        if (status) {
            try {
                if (!TextUtils.isEmpty(path)) {
                    object.put("data", path);
                }
                if (!TextUtils.isEmpty(path)) {
                    object.put("duration", duration);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            excuteCallback(mediaCallbackId, object.toString(), null);
        } else {
            excuteCallback(mediaCallbackId, null, "获取照片出错");
        }
    }

    /**
     * Opens a content chooser limited to video; the result comes back under REQUEST_PICK_VIDEO.
     */
    private void pickVideo() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, REQUEST_PICK_VIDEO);
    }

    /**
     * The target file is created in the video directory before launch so the path is known when
     * the result returns. Quality 1 asks for high quality, and the URI follows the same
     * FileProvider-or-file rule used elsewhere.
     */
    private void captureVideo() {
        videoFile = new File(MDFileUtil.getVideoBaseFile(mContext),
                createTimestampName() + ".mp4");
        Uri videoUri;
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            videoUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileProvider",
                    videoFile);
        } else {
            videoUri = Uri.fromFile(videoFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
        startActivityForResult(intent, REQUEST_CAPTURE_VIDEO);
    }

    /**
     * The extension comes from encodingType, so "jpg" gives <timestamp>.jpg. From Android N a
     * MediaStore image row pointing at that path supplies the output URI. Failures are only
     * logged, so the page gets no callback.
     */
    private void takePhoto(String encodingType) {
        Uri photoUri;
        try {
            File photoBaseFile = MDFileUtil.getPhotoBaseFile(mContext.getApplicationContext());
            String photoName = createTimestampName() + "." + encodingType;
            photoFile = new File(photoBaseFile, photoName);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, photoFile.getAbsolutePath());
                photoUri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            } else {
                photoUri = Uri.fromFile(photoFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("JSBridge", 1, "打开相机失败", 0);
        }
    }

    /**
     * Opens the external image gallery; the chosen item comes back under REQUEST_PICK_PHOTO.
     */
    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }

    /**
     * Names have millisecond precision, so two files created in the same millisecond get the same
     * name.
     */
    private String createTimestampName() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
        return dateFormat.format(new Date());
    }

    /**
     * base64Data is computed only when destinationType is "base64" and the file exists; putting a
     * null value leaves that key out of the JSON. A false status sends a fixed error message
     * instead.
     */
    private void handlePhotoResult(boolean status, String path, String type, String error) {
        JSONObject object = new JSONObject();
        File file = null;
        String base64Data = null;
        if (mediaParam.destinationType.equals("base64") && path != null) {
            file = new File(path);
            if (file.exists()) {
                base64Data = MDImageUtil.encodeImageTo64(file);
            }
        }
        if (status) {
            try {
                if (!TextUtils.isEmpty(path)) {
                    object.put("data", path);
                }
                if (!TextUtils.isEmpty(path)) {
                    object.put("base64Data", base64Data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            excuteCallback(mediaCallbackId, object.toString(), null);
        } else {
            excuteCallback(mediaCallbackId, null, "获取照片出错");
        }
    }


    /**
     * 分发native调用
     *
     * @param methodName
     * @param param
     * @param callbackId
     */
    @Override
    public String callNative(String methodName, String param, String callbackId) {
        // Hands the method name, JSON and callback id to JsBridgeDispatcher, which picks the
        // target method; whatever it returns goes back to the caller as the synchronous result.
        return JsBridgeDispatcher.dispatch(this, methodName, param, callbackId);
    }

    @Override
    public int threadModel(String name) {
        // Asks the dispatcher how the named method's result is delivered.
        return JsBridgeDispatcher.getResultMode(name);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TaskParams taskParams;
        // Photo results are compressed in a background PhotoTask using the application context.
        // Video results prepare a MediaPlayer only to read the duration, and any failure there
        // sends nothing. A recorded audio file is copied to recordPath without a callback. super
        // is called last for every result, so the base class also sees it.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TAKE_PHOTO:
                    taskParams = new TaskParams();
                    taskParams.taskType = TASK_TAKE_PHOTO;
                    taskParams.put("mdMedia", mediaParam);
                    taskParams.put("takePhotoPath", photoFile);
                    new PhotoTask(mContext.getApplicationContext()).execute(taskParams);
                    break;
                case REQUEST_PICK_PHOTO:
                    // MDUriUtils turns the content URI returned by the picker into a file path for
                    // compression.
                    String path = MDUriUtils.getPath(mContext, data.getData());
                    taskParams = new TaskParams();
                    taskParams.taskType = TASK_PICK_PHOTO;
                    taskParams.put("mdMedia", mediaParam);
                    taskParams.put("picPath", path);
                    new PhotoTask(mContext.getApplicationContext()).execute(taskParams);
                    break;
                case REQUEST_PICK_VIDEO:
                    MediaPlayer player = new MediaPlayer();
                    String url = MDUriUtils.getPath(mContext, data.getData());

                    try {
                        player.setDataSource(url);
                        player.prepare();
                        int duration = player.getDuration();
                        handleVideoResult(true, url, duration, null);
                    } catch (Exception e) {
                    }
                    break;
                case REQUEST_CAPTURE_VIDEO:
                    MediaPlayer player2 = new MediaPlayer();
                    try {
                        player2.setDataSource(videoFile.getPath());
                        player2.prepare();
                        int duration = player2.getDuration();
                        handleVideoResult(true, videoFile.getPath(), duration, null);
                    } catch (Exception e) {
                    }
                    break;
                case REQUEST_RECORD_AUDIO:
                    String fromPath = MDUriUtils.getPath(mContext, data.getData());
                    copyFile(new File(fromPath), new File(recordPath));
                    break;
                default:
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Any cancelled result is reported as an error to the last media callback id,
            // whichever request was cancelled.
            if (!TextUtils.isEmpty(mediaCallbackId)) {
                JSONObject object = new JSONObject();
                try {
                    object.put("msg", "用户取消");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                excuteCallback(mediaCallbackId, null, object.toString());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With a "type" array, each type maps to permission groups through PackagePermissUtil.
     * Otherwise the raw names in "permissList" are checked against the build config. Result codes:
     * 0 all granted, -1 declared but not granted (with the list), -2 not selected on the platform,
     * -3 build config too old.
     */
    public void checkApiPermiss(final String data, final String callbackId) {
        if (MDTextUtil.isEmpty(data)) {
            MDModlueUtil.log("检测权限不能为空");
            return;
        }
        try {
            JSONObject dataObject = new JSONObject(data);
            JSONArray permissList = dataObject.optJSONArray("type");
            String[] permissions;
            JSONObject object = new JSONObject();
            // For raw names, the PERMISSCONTENT build value is Base64 JSON listing the unselected
            // groups; if it is missing the reply is code -3, and any name found in an unselected
            // group stops the check with code -2. Non-string entries leave null slots in the
            // array.
            if (permissList == null || permissList.length() == 0) {
                permissList = dataObject.optJSONArray("permissList");
                permissions = new String[permissList.length()];
                String content = (String) MDBuildConfigUtil.getBuildConfigValue(mContext, MDConstants.PERMISSCONTENT);
                if (MDTextUtil.isEmpty(content)) {
                    object.put("code", -3);
                    object.put("msg", "当前打包项目版本太旧，不支持新版权限");
                    excuteCallback(callbackId, object.toString(), null);
                    return;
                }
                String unSelectJson = new String(Base64.decode(content, Base64.DEFAULT));
                List<PermissonParams.permissonItem> unSelect = MDGsonUtil.getInstance().fromJson(unSelectJson, PermissonParams.class).unSelect;
                for (int i = 0; i < permissList.length(); i++) {
                    if (permissList.get(i) instanceof String) {
                        String permission = (String) permissList.get(i);
                        boolean isCheck = false;
                        for (PermissonParams.permissonItem group : unSelect) {
                            if (group.permissions.contains(permission)) {
                                isCheck = true;
                                break;
                            }
                        }
                        if (isCheck) {
                            object.put("code", -2);
                            object.put("msg", "平台权限未勾选，无法授权");
                            excuteCallback(callbackId, object.toString(), null);
                            return;
                        }
                        permissions[i] = permission;
                    }

                }
            } else {  //不是自定义权限
                // Each type must map to a known group, or the reply is code -3; if all groups
                // together yield no permissions, the reply is code -2.
                ArrayList<String> permissionsList = new ArrayList<>();
                for (int i = 0; i < permissList.length(); i++) {
                    String[] temp = PackagePermissUtil.ins().getTypePermiss(permissList.getString(i), mContext);
                    if (temp == null) {
                        object.put("code", -3);
                        object.put("msg", "当前打包项目版本太旧，不支持新版权限");
                        excuteCallback(callbackId, object.toString(), null);
                        return;
                    }
                    permissionsList.addAll(new ArrayList<>(Arrays.asList(temp)));
                }
                permissions = permissionsList.toArray(new String[]{});
                if (permissionsList.size() == 0) {
                    object.put("code", -2);
                    object.put("msg", "平台权限未勾选，无法授权");
                    excuteCallback(callbackId, object.toString(), null);
                    return;
                }
            }
            // checkPermiss returns the permissions not yet granted; an empty list means code 0,
            // otherwise the names are returned with code -1.
            List<String> permiss = checkPermiss(permissions);
            JSONArray array = new JSONArray();
            try {
                if (permiss.size() == 0) {
                    object.put("code", 0);
                } else {
                    for (int i = 0; i < permiss.size(); i++) {
                        array.put(permiss.get(i));
                    }
                    object.put("permissList", array);
                    object.put("code", -1);
                    object.put("msg", "平台权限已勾选，但是用户未授权");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            excuteCallback(callbackId, object.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same permission list as checkApiPermiss, but raw names are not checked against
     * the unselected groups. Granting replies status true, and denial replies status false with
     * the denied names; an unknown type replies status false with a message.
     */
    public void requireApiPermiss(String data, final String callbackId) {
        if (MDTextUtil.isEmpty(data)) {
            MDModlueUtil.log("检测权限不能为空");
            return;
        }
        String[] permissions;
        try {
            JSONObject dataObject = new JSONObject(data);
            JSONArray permissList = dataObject.optJSONArray("type");
            if (permissList == null || permissList.length() == 0) {
                permissList = dataObject.optJSONArray("permissList");
                permissions = new String[permissList.length()];
                for (int i = 0; i < permissList.length(); i++) {
                    if (permissList.get(i) instanceof String) {
                        permissions[i] = (String) permissList.get(i);
                    }
                }
            } else {
                ArrayList<String> permissionsList = new ArrayList<>();
                for (int i = 0; i < permissList.length(); i++) {
                    String[] temp = PackagePermissUtil.ins().getTypePermiss(permissList.getString(i), mContext);
                    if (temp == null) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("status", false);
                            object.put("msg", "当前打包项目版本过低，请联系mdlife开发人员升级项目版本");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        excuteCallback(callbackId, object.toString(), null);
                        return;
                    }
                    permissionsList.addAll(new ArrayList<>(Arrays.asList(temp)));
                }
                permissions = permissionsList.toArray(new String[]{});
            }
            setPermiss(true, false, permissions, new PermissionUtils.OnPermissionListener() {
                @Override
                public void onPermissionGranted() {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("status", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    excuteCallback(callbackId, object.toString(), null);
                }

                @Override
                public void onPermissionDenied(String[] deniedPermission) {
                    JSONObject object = new JSONObject();
                    try {
                        JSONArray permiss = new JSONArray();
                        for (int i = 0; i < deniedPermission.length; i++) {
                            permiss.put(deniedPermission[i]);
                        }
                        object.put("status", false);
                        object.put("permissList", permiss);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    excuteCallback(callbackId, object.toString(), null);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the do-not-ask list in the static MDConstants.apiPermissSet, with the time each entry
     * was added in milliseconds in apiPermissSetTime. Both are saved as JSON under "apiPermiss"
     * and "apiPermissTime" after every change. Unknown types do nothing and send no reply.
     */
    public void setNotRequireApiPermiss(String data, String callbackId) {
        try {
            JSONObject object = new JSONObject(data);
            int type = object.optInt("type");
            JSONArray array = object.optJSONArray("permissList");
            JSONObject res = new JSONObject();
            long time = 0;
            MDSharedPreference mSp = new MDSharedPreference(mContext);
            // 0为加入不再申请权限，1为获取不再申请权限列表，2为重新申请权限
            switch (type) {
                case 0:
                    for (int i = 0; i < array.length(); i++) {
                        if (array.get(i) instanceof String) {
                            MDConstants.apiPermissSet.add((String) array.get(i));
                            Date curDate = new Date();
                            time = curDate.getTime();
                            MDConstants.apiPermissSetTime.put((String) array.get(i), time + "");
                        }
                    }

                    String apiPermissSet = MDGsonUtil.getInstance().toJson(MDConstants.apiPermissSet);
                    MDSharedPreference.saveData(mContext, "apiPermiss", apiPermissSet);
                    MDSharedPreference.saveData(mContext, "apiPermissTime", MDGsonUtil.getInstance().toJson(MDConstants.apiPermissSetTime));

                    res = new JSONObject();
                    res.put("status", true);
                    excuteCallback(callbackId, res.toString(), null);
                    break;
                case 1:
                    try {
                        JSONArray permiss = new JSONArray();
                        res = new JSONObject();
                        if (MDConstants.apiPermissSet != null && MDConstants.apiPermissSet.size() > 0) {
                            for (String item : MDConstants.apiPermissSet) {
                                permiss.put(item);
                            }
                        }
                        res.put("status", true);
                        res.put("permissList", permiss);
                        excuteCallback(callbackId, res.toString(), null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    for (int i = 0; i < array.length(); i++) {
                        if (array.get(i) instanceof String && MDConstants.apiPermissSet.contains(array.get(i))) {
                            MDConstants.apiPermissSet.remove(array.get(i));
                            MDConstants.apiPermissSetTime.remove(array.get(i));
                        }
                    }

                    apiPermissSet = MDGsonUtil.getInstance().toJson(MDConstants.apiPermissSet);
                    MDSharedPreference.saveData(mContext, "apiPermiss", apiPermissSet);
                    MDSharedPreference.saveData(mContext, "apiPermissTime", MDGsonUtil.getInstance().toJson(MDConstants.apiPermissSetTime));

                    res = new JSONObject();
                    res.put("status", true);
                    excuteCallback(callbackId, res.toString(), null);
                    break;
                default:
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Static and holding the webview only through a WeakReference, so a pending permission request
     * does not keep the webview alive.
     */
    static class SmsPermissionListener implements PermissionUtils.OnPermissionListener {
        WeakReference<MDWebview> webviewRef;
        String callbackId;
        SmsParam smsParam;

        public SmsPermissionListener(MDWebview webview, String callbackId, SmsParam smsParam) {
            this.webviewRef = new WeakReference<MDWebview>(webview);
            this.callbackId = callbackId;
            this.smsParam = smsParam;
        }

        @Override
        public void onPermissionGranted() {
            sendSms(webviewRef.get(), callbackId, smsParam);
        }

        @Override
        public void onPermissionDenied(String[] deniedPermission) {

        }

        /**
         * Sends the text to every number one by one; empty text sends nothing, yet status true is
         * still reported to the page.
         */
        private void sendSms(final MDWebview webview, final String callbackId, final SmsParam params) {
            if (!TextUtils.isEmpty(params.text)) {
                SmsManager manager = SmsManager.getDefault();
                for (int i = 0; i < params.numbers.size(); i++) {
                    manager.sendTextMessage(params.numbers.get(i), null, params.text, null, null);
                }
            }

            final Map<String, Boolean> values = new HashMap<>();
            values.put("status", true);

            final CallbackInfo callbackInfo = new CallbackInfo();
            callbackInfo.callbackId = callbackId;
            callbackInfo.data = MDGsonUtil.getInstance().toJson(values);
            webview.excuteCallback(callbackInfo);
        }

    }

    /**
     * A missing source does nothing. The target is overwritten in 4 KB chunks, errors are logged,
     * and both streams are closed in finally.
     */
    private void copyFile(File fromFile, File toFile) {
        if (fromFile == null || !fromFile.exists()) {
            return;
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        // 文件复制，结束后关闭输入输出流
        try {
            fis = new FileInputStream(fromFile);
            fos = new FileOutputStream(toFile);
            byte[] buffer = new byte[1024 * 4];
            int temp = 0;
            while ((temp = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, temp);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) fis.close();
                if (fos != null) fos.close();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Compresses photos off the main thread and returns the result to the main thread in
     * onPostExecute, which calls handlePhotoResult through sendResult.
     */
    class PhotoTask extends AsyncTask<TaskParams, Void, TaskResult> {
        private Context appContext;

        public PhotoTask(Context context) {
            appContext = context;
        }

        @Override
        protected TaskResult doInBackground(TaskParams... taskParams) {
            TaskParams task = taskParams[0];
            if (task == null) {
                return null;
            }
            TaskResult result = new TaskResult();
            File temp = null;
            String path = null;
            MDMedia mdMedia = null;
            switch (task.taskType) {
                // A camera photo is compressed to a new file, optionally saved to the album, and
                // then the original capture is deleted; only the compressed path is reported.
                case TASK_TAKE_PHOTO:
                    temp = (File) task.params.get("takePhotoPath");
                    mdMedia = (MDMedia) task.params.get("mdMedia");
                    result.code = TASK_TAKE_PHOTO;
                    path = compressPhoto(temp, mdMedia);
                    if (path != null) {
                        if (mdMedia.saveToPhotoAlbum) {
                            MDImageUtil.saveImageToAlbum(temp, appContext);
                        }
                        temp.delete();
                        result.success = true;
                        result.put("savePhotoPath", path);
                    } else {
                        result.put("error", "操作出错,请重试");
                    }

                    break;
                // A picked photo is compressed to a copy and the user's original file is left
                // untouched.
                case TASK_PICK_PHOTO:
                    String picPath = task.params.get("picPath").toString();
                    mdMedia = (MDMedia) task.params.get("mdMedia");
                    result.code = TASK_PICK_PHOTO;
                    path = compressPhoto(new File(picPath), mdMedia);
                    if (path != null) {
                        result.success = true;
                        result.put("savePhotoPath", path);
                    } else {
                        result.put("error", "操作出错,请重试");
                    }

                    break;
                default:
                    break;
            }
            return result;
        }

        @Override
        protected void onPostExecute(TaskResult result) {
            if (result != null) {
                switch (result.code) {
                    case TASK_TAKE_PHOTO:
                        sendResult(result);
                        break;
                    case TASK_PICK_PHOTO:
                        sendResult(result);
                        break;
                    default:
                        break;
                }
            }
        }

        private void sendResult(TaskResult result) {
            Object object = result.values.get("savePhotoPath");
            String data = object == null ? null : object.toString();
            object = result.values.get("error");
            String error = object == null ? null : object.toString();
            handlePhotoResult(result.success, data, null, error);
        }

        /**
         * Only encodingType "jpg" keeps the jpg extension; anything else, including "jpeg",
         * becomes png. Quality and target size come from the media options, and null is returned
         * when saving fails.
         */
        private String compressPhoto(File temp, MDMedia mdMedia) {
            File baseFolder = MDFileUtil.getPhotoCompressBaseFile(appContext);
            String photoName;
            if (mdMedia.encodingType.equals("jpg")) {
                photoName = createTimestampName() + "." + "jpg";
            } else {
                photoName = createTimestampName() + "." + "png";
            }
            File compressed = new File(baseFolder, photoName);
            boolean saved = MDImageUtil.savePhotoImage(temp, compressed,
                    mdMedia.quality, mdMedia.targetWidth, mdMedia.targetHeight);
            if (saved) {
                return compressed.getPath();
            }
            return null;
        }

    }

    /**
     * Extracts a zip in the background and replies with code 0 or -1 and a message. On success it
     * records the current app version name through setWdgVersion.
     */
    class UnzipTask extends AsyncTask<Void, Void, Boolean> {

        private MDMainActivity activity;
        private String zipPath;
        private String targetPath;
        private String callbackId;
        private String fileName;

        public UnzipTask(MDMainActivity activity, String zipPath,
                         String targetPath, String callbackId, String fileName) {
            this.activity = activity;
            this.zipPath = zipPath;
            this.targetPath = targetPath;
            this.callbackId = callbackId;
            this.fileName = fileName;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return ZipExtractor.extract(activity, zipPath, targetPath, fileName);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            int retCode = -1;
            String retMsg = "解压失败";
            if (result) {
                retCode = 0;
                retMsg = "解压完成";
                CacheManager.getInstance(activity).setWdgVersion(MDNativeUtils.getAppVersionName(activity));
            }
            JSONObject object = new JSONObject();
            try {
                object.put("code", retCode);
                object.put("msg", retMsg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            excuteCallback(callbackId, object.toString(), null);
        }
    }

    /**
     * 是否可以返回
     *
     * @param data
     * @param callbackId
     */
    public void canGoBack(String data, String callbackId) {
        // Empty data asks the calling webview; a "name" asks the window about that frame. Parse
        // failures report false.
        boolean status = false;
        if (MDTextUtil.isEmpty(data)) {
            status = mdWebview.canGoBack();
        } else {
            try {
                JSONObject temp = new JSONObject(data);
                String name = temp.optString("name");
                status = mdWebview.getMDWindow().canGoBack(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject values = new JSONObject();
        try {
            values.put("status", status);
            excuteCallback(callbackId, values.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 后退
     *
     * @param data
     * @param callbackId
     */
    public void goBack(String data, String callbackId) {
        // Empty data navigates the calling webview; otherwise the named frame is moved back
        // through the window.
        if (MDTextUtil.isEmpty(data)) {
            mdWebview.goBack();
        } else {
            try {
                JSONObject temp = new JSONObject(data);
                String name = temp.optString("name");
                mdWebview.getMDWindow().goBack(name, mdWebview);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 是否可以前进
     *
     * @param data
     * @param callbackId
     */
    public void canGoForward(String data, String callbackId) {
        // Same lookup as canGoBack, but for forward history.
        boolean status = false;
        if (MDTextUtil.isEmpty(data)) {
            status = mdWebview.canGoForward();
        } else {
            try {
                JSONObject temp = new JSONObject(data);
                String name = temp.optString("name");
                status = mdWebview.getMDWindow().canGoForward(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject values = new JSONObject();
        try {
            values.put("status", status);
            excuteCallback(callbackId, values.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 前进
     *
     * @param data
     * @param callbackId
     */
    public void goForward(String data, String callbackId) {
        // Empty data moves the calling webview forward; otherwise the named frame is.
        if (MDTextUtil.isEmpty(data)) {
            mdWebview.goForward();
        } else {
            try {
                JSONObject temp = new JSONObject(data);
                String name = temp.optString("name");
                mdWebview.getMDWindow().goForward(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取应用图标
     *
     * @param data
     * @param callbackId
     */
    public void getAppIcon(String data, String callbackId) {
        // The icon is cached as appIcon.png in the app's sdcard directory and only written, at
        // quality 80, the first time. The path is reported even when writing it failed.
        String iconPath = MDFileUtil.getAppSdcardPath() + File.separator + "appIcon.png";
        File file = new File(iconPath);
        if (!file.exists()) {
            try {
                BitmapDrawable icon = (BitmapDrawable) (mContext.getPackageManager()
                        .getApplicationInfo(mContext.getPackageName(), 0)
                        .loadIcon(mContext.getPackageManager()));
                MDImageUtil.saveCompressBitmap(icon.getBitmap(), file, 80);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        JSONObject object = new JSONObject();
        try {
            object.put("url", iconPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        excuteCallback(callbackId, object.toString(), null);
    }

    /**
     * 设置应用图标角标
     *
     * @param data
     * @param callbackId
     */
    public void setAppIconBadge(String data, String callbackId) {
        // "number" must be integer text such as "5"; an empty value leaves the badge unchanged.
        String badgeCount = null;
        try {
            JSONObject temp = new JSONObject(data);
            badgeCount = temp.optString("number");
            if (!MDTextUtil.isEmpty(badgeCount)) {
                int count = Integer.parseInt(badgeCount);
                BadgeUtil.setBadgeCount(mContext, count);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 调整屏幕亮度
     *
     * @param data
     */
    public void setBrightness(String data, String callbackId) {
        // Reports the previous brightness as a fraction of 255, so 128 gives about 0.502, and then
        // applies the new "value". Null or malformed data skips the change but still reports the
        // old value.
        Map<String, Object> values = new ArrayMap<>();
        values.put("value", MDBrightnessUtil.getScreenBrightness(mContext) / 255f);
        try {
            JSONObject temp = new JSONObject(data);
            float value = (float) temp.optDouble("value");
            MDBrightnessUtil.setScreenBrightness((Activity) mContext, value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        excuteCallback(callbackId, MDJsonUtil.toJson(values), null);
    }

    /**
     * 设置状态栏样式
     *
     * @param data
     */
    public void setStatusBarStyle(String data, String callbackId) {
        // The light-mode call both applies light icons and returns the flag used by either style;
        // "light" is the default style.
        MDTextUtil.isEmpty(data);
        try {
            JSONObject temp = new JSONObject(data);
            String style = temp.optString("style", "light");
            int iconFlag = StatusBarUtils.StatusBarLightMode((Activity) mContext);
            if ("dark".equals(style)) {
                StatusBarUtils.StatusBarDarkMode((Activity) mContext, iconFlag);
            } else {
                StatusBarUtils.StatusBarLightMode((Activity) mContext, iconFlag);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置应用返回结果
     *
     * @param data
     */
    public void setAppResult(String data, String callbackId) {
        // The raw JSON string goes in the "result" extra with RESULT_OK, for whoever started
        // MDMainActivity for a result.
        if (MDTextUtil.isEmpty(data)) {
            MDModlueUtil.log("参数不能为空！");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("result", data);
        if (mContext instanceof MDMainActivity) {
            ((MDMainActivity) mContext)
                    .setResult(Activity.RESULT_OK, intent);
        }
    }


    /**
     * Hides the soft keyboard using the window token of the focused view; nothing happens when no
     * view has focus.
     */
    public void closeKeyboard(String data, String callbackId) {

        if (mContext != null && ((MDMainActivity) mContext).getCurrentFocus() != null) {
            InputMethodManager manager
                    = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.hideSoftInputFromWindow(((MDMainActivity) mContext).getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * 解压缩
     *
     * @param data
     * @param callbackId
     */
    public void unZip(String data, String callbackId) {
        // Reads sourcePath, tarPath and fileName and starts UnzipTask, which needs the context to
        // be MDMainActivity.
        Map<String, String> map = MDGsonUtil.jsonToMap(data);
        String sourcePath = map.get("sourcePath");
        String targetPath = map.get("tarPath");
        String fileName = map.get("fileName");
        UnzipTask task = new UnzipTask((MDMainActivity) mContext, sourcePath,
                targetPath, callbackId, fileName);
        task.execute();
    }

}
