/*
 * Keeps string key-value pairs in a ConcurrentHashMap and mirrors them to a KeyValueStore through
 * a background executor. init loads every stored pair into memory. After that, reads are served
 * from memory, fall back to the store for missing keys and cache what they find. Writes update
 * memory at once and queue syncToDisk, while remove and clear change both layers under the store's
 * lock, which syncToDisk also takes, so a queued write and a removal never interleave.
 */
package com.pelronor;

import android.content.Context;

import com.pelronor.hybird.md.engine.util.MDSharedPreference;
import com.pelronor.hybird.md.engine.util.cache.ThreadPoolUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KeyValueCache {

    Context context;
    int threadCount;
    int cacheMinBytes;
    int cacheMaxBytes;
    /**
     * 内存缓存
     */
    Map<String, String> memoryCache;
    /**
     * 磁盘缓存
     */
    KeyValueStore diskStore;
    /**
     * 写入SharedPreferences需用到线程
     */
    ThreadPoolUtils executor;


    public KeyValueCache(Context context) {
        this.context = context;

    }

    /**
     * Must be called before any other method, since it creates the map, store and executor they
     * use.
     */
    public void init(int threadCount, int cacheMinBytes, int cacheMaxBytes) {
        this.threadCount = threadCount;
        this.cacheMinBytes = cacheMinBytes;
        this.cacheMaxBytes = cacheMaxBytes;
        this.executor = new ThreadPoolUtils(1, threadCount);
        this.memoryCache = new ConcurrentHashMap<>();
        this.diskStore = new MDSharedPreference(context);
        // Entries already in the store are visible to get right after init.
        memoryCache.putAll(diskStore.getAll());//默认将SharedPreferences缓存数据导入内存缓存
    }

    public boolean put(final String key, final String value) {
        // A null value is stored as an empty string, since ConcurrentHashMap rejects null values;
        // a null key still throws NullPointerException.
        final String val = (value ==null)?"":value;
        if (memoryCache.containsKey(key)) {
            final String cached = memoryCache.get(key);
            // An equal value schedules no disk write.
            if (!cached.equals(val)) {//值不同的时候才更新

                memoryCache.put(key, val);

                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        syncToDisk(key);
                    }
                });
            }else {
                return true;
            }
        } else {

            memoryCache.put(key, val);

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    syncToDisk(key);
                }
            });
        }
        return false;
    }

    public String get(String key) {
        // A key emptied from memory by clearMemory is reloaded here from the store on its next
        // read.
        if (memoryCache.containsKey(key)) {
            return memoryCache.get(key);
        } else {
            String stored = diskStore.get(key);
            if (stored != null) {
                memoryCache.put(key, stored);
                return stored;
            }

            return null;
        }
    }

    public boolean remove(String key) {

        // Holding the store's lock keeps a queued syncToDisk for this key from running between the
        // two removals.
        synchronized (diskStore) {
            memoryCache.remove(key);
            diskStore.remove(key);
        }
        return true;
    }

    public boolean clear() {

        synchronized (diskStore) {
            memoryCache.clear();
            diskStore.removeAll();
        }
        return true;
    }

    /**
     * Writes what memory holds for the key now, or removes it, so a write that runs late can't
     * bring back a value that was replaced or removed meanwhile.
     */
    private void syncToDisk(String key) {
        synchronized (diskStore) {
            String value = memoryCache.get(key);
            if (value == null) {
                diskStore.remove(key);
            } else {
                diskStore.put(key, value);
            }
        }
    }


    /**
     * 清掉内存中的缓存
     */
    public void clearMemory(){
        // Only memory is emptied; the store keeps its entries, so get reloads them on demand.
        memoryCache.clear();
    }
}
