/*
 * Checks for an update at the url given by setUrl. checkVersion calls onStart, fetches that url
 * through HttpControl and parses the body with parseUpdateInfo; when an update is needed, it posts
 * an offer dialog to VersionUpdater.handler. Success and failure both end in onFinish, and a
 * failure first passes its message to onMessage. setUrl must come before checkVersion, which
 * returns without calling anything while the url is empty. getLoaderUpdateUrl builds such a url
 * from the BuildConfig server plus the engine version.
 */
package com.pelronor.hybird.md.engine.net;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.pelronor.UpdateChecker;
import com.pelronor.UpdateInfo;
import com.pelronor.UpdateTask;
import com.pelronor.VersionUpdater;
import com.pelronor.hybird.md.engine.util.MDBuildConfigUtil;
import com.pelronor.hybird.md.engine.util.MDConstants;

import java.util.Map;

/**
 * The update check of loader mode: asks the update server (BuildConfig UPDATE_URL) whether there
 * is a newer version and, if so, offers it; a forced update can't be put off.
 */
public class MDCheckVersion extends UpdateChecker {
    protected final Activity activity;
    /**
     * Null until setUrl is called, which keeps checkVersion a no-op.
     */
    private String url;

    public MDCheckVersion(Activity activity) {
        this.activity = activity;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Null when BuildConfig has no UPDATE_URL field; subclasses build their own query on this
     * server.
     */
    protected String updateServer() {
        return (String) MDBuildConfigUtil.getBuildConfigValue(activity, "UPDATE_URL");
    }

    /**
     * A null result passed to setUrl makes checkVersion return at once.
     */
    public String getLoaderUpdateUrl() {
        String server = updateServer();
        return TextUtils.isEmpty(server) ? null : Uri.parse(server).buildUpon()
                .appendQueryParameter("engine", MDConstants.ENGINE_VERSION).build().toString();
    }

    public void checkVersion() {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        onStart();
        HttpControl.getHttpControl().get(url, null, null, url, 0, false, false, new IHttpCallback() {
            @Override
            public void callbackSuccess(Map<String, Object> headers, String body) {
                final UpdateInfo updateInfo = parseUpdateInfo(body);
                if (updateInfo.isNeedUpdate()) {
                    // The callback comes on a network thread, so the dialog is built on
                    // VersionUpdater.handler's thread; onFinish below runs without waiting for it.
                    VersionUpdater.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            offer(updateInfo);
                        }
                    });
                }
                onFinish();
            }

            @Override
            public void callbackFaild(int errorCode, String errorMsg) {
                onMessage(errorMsg);
                onFinish();
            }

            @Override
            public void callProcess(long currentSize, long totalSize) {
            }
        });
    }

    private void offer(final UpdateInfo updateInfo) {
        // The posted offer may run after the activity began finishing, and then no dialog is
        // shown.
        if (activity.isFinishing()) {
            return;
        }
        // A forced update gets a dialog that can't be cancelled and has no negative button, so the
        // update button is the only way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(TextUtils.isEmpty(updateInfo.getTitle()) ? "发现新版本" : updateInfo.getTitle())
                .setMessage(updateInfo.getMessage())
                .setCancelable(!updateInfo.isForce())
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        executeUpdate(updateInfo, new UpdateTask(activity, updateInfo));
                    }
                });
        if (!updateInfo.isForce()) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }
}
