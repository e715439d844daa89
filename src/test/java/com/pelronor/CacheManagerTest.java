/*
 * Writes, removes and clears keys through one CacheManager, then reads them back through fresh
 * instances on the same context, so the test checks what reached storage rather than one
 * instance's memory. awaitDisk waits for the background write before the second instance reads.
 */
package com.pelronor;

import android.content.Context;

import com.pelronor.hybird.md.engine.util.MDSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    @Test
    public void prefsAreReadBackByANewCacheManager() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CacheManager first = new CacheManager(context);
        first.putString("user", "{\"id\":1}");
        first.putString("token", "abc");
        first.remove("token");
        awaitDisk(context, "user");

        CacheManager second = new CacheManager(context);
        assertEquals("{\"id\":1}", second.getString("user"));
        assertNull(second.getString("token"));

        second.clear();
        assertNull(new CacheManager(context).getString("user"));
    }

    /**
     * KeyValueCache writes to disk on its own threads.
     */
    static void awaitDisk(Context context, String key) throws InterruptedException {
        MDSharedPreference disk = new MDSharedPreference(context);
        // Polls up to 100 times, 20 ms apart (about two seconds), and returns quietly if the key
        // never shows, leaving the failure to the caller's assertion.
        for (int i = 0; i < 100 && disk.get(key) == null; i++) {
            Thread.sleep(20);
        }
    }
}
