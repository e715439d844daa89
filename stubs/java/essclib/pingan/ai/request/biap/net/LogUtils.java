/*
 * Stand-in for the ESSC SDK (see hc.mhis.paic.com.essclibrary.EsscSDK): its log.
 */
package essclib.pingan.ai.request.biap.net;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "ESSC";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, tag + ": " + msg);
    }
}
