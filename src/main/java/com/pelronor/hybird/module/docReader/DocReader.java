/*
 * Opens a local file in another app for the web page: open parses a JSON path, resolves it to a
 * real file, maps the file's extension to a MIME type and starts an ACTION_VIEW activity. The
 * handled outcomes go back through handleOpen, which builds a status object and an error object,
 * and then through handleCallback, which wraps them in a CallbackInfo for excuteCallback. The
 * callback id is kept in the static openCallback, so a later open call on any instance replaces
 * it.
 */
package com.pelronor.hybird.module.docReader;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;

import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DocReader extends MDModule {
    /**
     * Shared by all DocReader instances because it is static; open writes it before anything else,
     * so each reply goes to the most recent caller's id.
     */
    private static String openCallback;
    private final static int OPEN_FLAG = 1;

    public DocReader(Context context, MDWebview webview) {
        super(context, webview);
    }

    /**
     * params is a JSON string such as {"path":"..."}; an empty string ends the call with a log
     * line (params must not be empty) and no callback reaches the page.
     */
    public void open(String params, String cbId) {
        openCallback = cbId;
        if (MDTextUtil.isEmpty(params)) {
            MDModlueUtil.log("params不能为空！");
            return;
        }
        try {
            JSONObject obj = new JSONObject(params);
            String path = obj.optString("path");
            // optString gives an empty string when path is missing; the raw path is resolved
            // against the application context into a filesystem path before the existence check.
            String realPath = MDModlueUtil.getRealFilePath(path, mContext.getApplicationContext());
            File file = new File(realPath);
            // A missing file is reported with code 1 before any intent is built.
            if (file.exists()) {
                Intent intent = new Intent();
                // 设置intent的Action属性
                intent.setAction(Intent.ACTION_VIEW);
                // 添加自定义分类标志
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // Takes the extension from the raw path, not the resolved one, dot included:
                // "a/Report.PDF" gives ".pdf". A path with no dot is taken whole, so it is not
                // supported.
                String extension = path.substring(Math.max(path.lastIndexOf("."), 0), path.length()).toLowerCase();
                String type = null;
                // Only the extensions listed here are opened, matched on the lowercased extension,
                // so ".JPG" becomes ".jpg" and gets image/jpeg. Source and markup files such as
                // .c, .xml and .html are all sent as text/plain.
                switch (extension) {
                    case ".mp3":
                    case ".wma":
                    case ".wav":
                        type = "audio/*";
                        break;
                    case ".3gp":
                    case ".mp4":
                        type = "video/*";
                        break;
                    case ".gif":
                        type = "image/gif";
                        break;
                    case ".jpg":
                    case ".jpeg":
                        type = "image/jpeg";
                        break;
                    case ".doc":
                        type = "application/msword";
                        break;
                    case ".docx":
                        type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                        break;
                    case ".xls":
                        type = "application/vnd.ms-excel";
                        break;
                    case ".xlsx":
                        type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                        break;
                    case ".pptx":
                        type = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
                        break;
                    case ".ppt":
                        type = "application/vnd.ms-powerpoint";
                        break;
                    case ".pdf":
                        type = "application/pdf";
                        break;
                    case ".chm":
                        type = "application/x-chm";
                        break;
                    case ".text":
                    case ".txt":
                    case ".cpp":
                    case ".c":
                    case ".h":
                    case ".log":
                    case ".xml":
                    case ".sh":
                    case ".conf":
                    case ".html":
                    case ".htm":
                        type = "text/plain";
                        break;
                    case ".wps":
                        type = "application/vnd.ms-works";
                        break;
                    case ".rmvb":
                        type = "audio/x-pn-realaudio";
                        break;
                    case ".png":
                        type = "image/png";
                        break;
                    default:
                        // Unsupported extensions report code 2 and return without starting an
                        // activity.
                        handleOpen(openCallback, false, 2);
                        return;
                }
                // On Android 7.0 (N) and later the process VM policy is replaced with one built
                // with no detections set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
                    StrictMode.setVmPolicy(vmPolicy);
                }
                // 设置intent的data和Type属性。

                Uri uri;
                // NEW_TASK lets startActivity work when mContext is not an Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //android 7.x 起需通过 FileProvider 共享文件
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The authority is the package name plus ".fileProvider", so a provider with
                    // that authority must be declared in the app manifest; a file outside that
                    // provider's configured paths makes getUriForFile throw
                    // IllegalArgumentException, which neither catch clause below handles.
                    uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileProvider", file);
                    intent.setData(uri);
                } else {
                    uri = Uri.fromFile(file);
                }
                // setDataAndType sets the data and MIME type together; on N and later it puts back
                // the same content URI set above, now paired with the type.
                intent.setDataAndType(uri, type);

                mContext.startActivity(intent);
                // Success is reported once the intent has been dispatched. If no app handles the
                // type, startActivity throws ActivityNotFoundException first, reported as code -1.
                handleOpen(openCallback, true, 0);
            } else {
                handleOpen(openCallback, false, 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON is reported as code -1, the same code used when no app can view the
            // file.
            handleOpen(openCallback, false, -1);
        } catch (ActivityNotFoundException e) {
            handleOpen(openCallback, false, -1);
        }

    }

    // -1 未知错误
    // 1 文件不存在
    // 2 文件格式不支持
    private void handleOpen(String cbId, boolean flag, int code) {
        // On success the callback gets {"status":true} and a null error; on failure it gets
        // {"status":false} plus an error object whose msg matches the code, for example code 1
        // gives 文件不存在 (file not found). A code other than -1, 1 or 2 leaves both objects empty. A
        // JSON exception is swallowed, and then no callback is sent.
        try {
            JSONObject jsObj = new JSONObject();
            JSONObject errorObj = new JSONObject();
            if (flag) {
                jsObj.put("status", flag);
                handleCallback(cbId, jsObj.toString(), null);
            } else {
                switch (code) {
                    case -1:
                        jsObj.put("status", flag);
                        errorObj.put("code:" + code, "未知错误");
                        errorObj.put("msg", "未知错误");
                        break;
                    case 1:
                        jsObj.put("status", flag);
                        errorObj.put("msg", "文件不存在");
                        break;
                    case 2:
                        jsObj.put("status", flag);
                        errorObj.put("msg", "文件格式不支持");
                        break;
                }
                handleCallback(cbId, jsObj.toString(), errorObj.toString());
            }
        } catch (Exception e) {
        }
    }


    /**
     * Wraps the results in a CallbackInfo keyed by cbId and hands it to excuteCallback; error is
     * null for a successful open.
     */
    private void handleCallback(String cbId, String result, String error) {
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.callbackId = cbId;
        callbackInfo.data = result;
        callbackInfo.error = error;
        excuteCallback(callbackInfo);
    }
}
