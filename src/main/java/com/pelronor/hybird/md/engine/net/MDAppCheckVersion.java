package com.pelronor.hybird.md.engine.net;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The update check of release mode, for this app (config.json's appInfo) at its version.
 */
public class MDAppCheckVersion extends MDCheckVersion {

    public MDAppCheckVersion(Activity activity) {
        super(activity);
    }

    /**
     * Null when no UPDATE_URL is configured; a null version is still sent, as an empty parameter.
     */
    public String getRealseUpdateUrl(String appuid, String version) {
        String server = updateServer();
        return TextUtils.isEmpty(server) ? null : Uri.parse(server).buildUpon()
                .appendQueryParameter("appuid", appuid)
                .appendQueryParameter("version", version == null ? "" : version).build().toString();
    }
}
