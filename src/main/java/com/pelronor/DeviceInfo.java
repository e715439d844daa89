/*
 * Keeps the telephony service, taken from the application context, and reads the subscriber
 * identity from it. init must run before getImsi.
 */
package com.pelronor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The phone's subscriber identity.
 */
public class DeviceInfo {
    private static TelephonyManager telephonyManager;

    public static void init(Context context) {
        telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The IMSI. Throws SecurityException without READ_PHONE_STATE.
     */
    @SuppressLint("MissingPermission")
    public static String getImsi() {
        // Throws NullPointerException if init has not run, because the manager is only set there.
        return telephonyManager.getSubscriberId();
    }
}
