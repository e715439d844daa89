/*
 * Downloads the apk named by an UpdateInfo through HttpControl into MDFileUtil's apk folder as
 * MDFileUtil.APKNAME. It then checks the file against the expected MD5 before passing its path to
 * AppManager.installApk. The HTTP callbacks run on OkHttp's background threads, so the failure
 * toasts are posted to VersionUpdater.handler.
 */
package com.pelronor;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelronor.hybird.md.engine.net.HttpControl;
import com.pelronor.hybird.md.engine.net.IHttpCallback;
import com.pelronor.hybird.md.engine.util.MDFileUtil;

import java.io.File;
import java.util.Map;

/**
 * Downloads the new version's apk and, when its MD5 matches, installs it.
 */
public class UpdateTask {
    private final Activity activity;
    private final UpdateInfo updateInfo;

    public UpdateTask(Activity activity, UpdateInfo updateInfo) {
        this.activity = activity;
        this.updateInfo = updateInfo;
    }

    public void start() {
        final File apk = new File(MDFileUtil.getApkBaseFile(activity), MDFileUtil.APKNAME);
        // The download is tagged with its URL, so HttpControl.cannelTask with that URL stops it,
        // and no callback follows.
        HttpControl.getHttpControl().download(updateInfo.getDownloadUrl(), apk, new IHttpCallback() {
            @Override
            public void callbackSuccess(Map<String, Object> headers, String body) {
                String md5 = updateInfo.getMd5();
                // An empty expected MD5 skips the check. Otherwise the comparison ignores case, so
                // upper- and lower-case hex digests match.
                if (TextUtils.isEmpty(md5) || md5.equalsIgnoreCase(Md5Util.md5OfFile(apk))) {
                    AppManager.installApk(apk.getPath(), activity);
                } else {
                    tell("安装包校验失败");
                }
            }

            @Override
            public void callbackFaild(int errorCode, String errorMsg) {
                tell("下载更新失败");
            }

            @Override
            public void callProcess(long currentSize, long totalSize) {
            }
        });
    }

    private void tell(final String message) {
        // VersionUpdater.handler is a replaceable static, so the toast goes to whichever handler
        // is installed at the moment tell runs.
        VersionUpdater.handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
