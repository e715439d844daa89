/*
 * Exposes a shared string key-value cache backed by a KeyValueCache, plus an accessor pair for the
 * "wdgVersion" entry. getInstance lazily builds one instance, and every method forwards straight
 * to the cache.
 */
package com.pelronor;

import android.content.Context;
import android.text.TextUtils;

public class CacheManager {

    Context context;

    KeyValueCache cache;

    static volatile CacheManager instance;

    public static CacheManager getInstance(Context context) {
        // Double-checked locking on the volatile field; only the first caller's context is kept,
        // and later contexts are ignored.
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager(context);
                }
            }
        }
        return instance;
    }

    public CacheManager(Context context) {
        this.context = context;

        cache = new KeyValueCache(this.context);
        // This must run before any cache call, since init creates the map, the store and the
        // executor.
        cache.init(2, 1024, 2048);
    }


    public String getString(String key) {
        return cache.get(key);
    }

    public boolean putString(String key, String value) {
        return cache.put(key, value);
    }


    public boolean remove(String key) {
        return cache.remove(key);
    }

    public boolean clear() {
        return cache.clear();
    }

    public String getWdgVersion() {
        return cache.get("wdgVersion");
    }

    public boolean setWdgVersion(String version) {
        // Null or empty versions are rejected without touching the cache.
        if (TextUtils.isEmpty(version)) {
            return false;
        } else {
            return cache.put("wdgVersion", version);
        }
    }


}
