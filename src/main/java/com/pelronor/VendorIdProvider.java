/*
 * Returns a random UUID string kept in the default shared preferences, creating and saving one on
 * first use so later calls return the same value.
 */
package com.pelronor;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import java.util.UUID;

/**
 * 识别符
 */
public class VendorIdProvider {

    private static final String VENDOR_ID_KEY = "TRUSTKIT_VENDOR_ID";

    /**
     * 获取识别符.
     *
     * @param context android上下文.
     * @return An opaque string identifying the current vendor (developer).
     */
    @NonNull
    public static String getVendorId(@NonNull Context context) {


        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as an empty string, which triggers generation below.
        String vendorIdentifier = sharedPreferences.getString(VENDOR_ID_KEY, "");

        if (vendorIdentifier.equals("")) {
            TrustKitLog.logDebug("Generating new vendor identifier...");
            vendorIdentifier = UUID.randomUUID().toString();
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            sharedPreferencesEditor.putString(VendorIdProvider.VENDOR_ID_KEY, vendorIdentifier);
            // apply writes in the background, so the new id is returned before the write finishes.
            sharedPreferencesEditor.apply();
        }

        return vendorIdentifier;
    }
}
