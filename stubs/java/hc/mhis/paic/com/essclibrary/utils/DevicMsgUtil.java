/*
 * Stand-in for the ESSC SDK (see hc.mhis.paic.com.essclibrary.EsscSDK).
 */
package hc.mhis.paic.com.essclibrary.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DevicMsgUtil {
    /**
     * The versions of this SDK stand-in and of its face check.
     */
    private static final String SDK_VERSION = "1.0-stand-in";
    private static final String FACE_SDK_VERSION = "1.0-stand-in";

    public static String getDevicID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static String getFaceSDKVersion() {
        return FACE_SDK_VERSION;
    }

    /**
     * An emulator, or no phone radio.
     */
    public static boolean checkIsNotRealPhone(Context context) {
        return Build.FINGERPRINT.contains("generic") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || !context.getPackageManager().hasSystemFeature("android.hardware.telephony");
    }
}
