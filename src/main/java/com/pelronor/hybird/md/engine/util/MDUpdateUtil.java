package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.text.TextUtils;

import com.pelronor.CacheManager;

public class MDUpdateUtil {

    /**
     * True until the widget has been unpacked for this version of the app.
     */
    public static boolean isNeedUpdateWidget(Context context) {
        return !TextUtils.equals(CacheManager.getInstance(context).getWdgVersion(),
                MDNativeUtils.getAppVersionName(context));
    }
}
