package com.pelronor;

import android.util.Log;

/**
 * 日志信息打印
 */
public final class TrustKitLog {

    /**
     * 一般日志信息.
     *
     * @param message 日志信息.
     */
    public static void logInfo(String message) {
        Log.i("TrustKit", message);
    }

    /**
     * 调试信息.
     *
     * @param message 日志信息.
     */
    public static void logDebug(String message) {
    }
}
