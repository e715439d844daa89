/*
 * Persists SSL trust decisions as "1"/"0" strings through MDSharedPreference: a global ignore
 * switch plus one key per accepted origin. A single lazily created instance is shared, built under
 * double-checked locking.
 */
package com.pelronor;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.pelronor.hybird.md.engine.util.MDSharedPreference;

/**
 * 证书管理类
 */

public class SslTrustStore {
    private static final String SSL_ADDRESS_PREFIX = "SSLADDRESS";
    private static final String IGNORE_SSL_KEY = "ISIGNORESSL";
    static SslTrustStore instance;

    public static SslTrustStore getInstance() {
        if (instance == null) {
            synchronized (SslTrustStore.class) {
                if (instance == null) {
                    instance = new SslTrustStore();
                }
            }
        }
        return instance;
    }

    public boolean isIgnoreSsl(Context context) {
        String isIgnoreSslValue = MDSharedPreference.getData(context, IGNORE_SSL_KEY);
        // Only the exact string "1" counts; a missing value or "0" means the switch is off.
        if (TextUtils.equals(isIgnoreSslValue, "1")) {
            return true;
        }
        return false;
    }

    public void setIgnoreSsl(Context context,boolean isIgnoreSsl) {
        MDSharedPreference.saveData(context,IGNORE_SSL_KEY,isIgnoreSsl?"1":"0");
    }

    public void saveSslAddress(Context context,String url) {
        String key = toSslKey(url);
        MDSharedPreference.saveData(context,key,"1");
    }

    public boolean isSslAddressTrusted(Context context, String url) {
        String key = toSslKey(url);
        String sslValue = MDSharedPreference.getData(context,key);
        // Only "1" counts as trusted; removeSslAddress deletes the key rather than writing "0".
        if (TextUtils.equals(sslValue, "1")) {
            return true;
        }
        return false;
    }

    public void removeSslAddress(Context context,String url) {
        String key = toSslKey(url);
        MDSharedPreference.removeData(context,key);
    }

    private String toSslKey(String url) {
        Uri uri = Uri.parse(url);
        return SSL_ADDRESS_PREFIX + "&" + uri.getScheme() + "://" + uri.getAuthority();
    }

}
