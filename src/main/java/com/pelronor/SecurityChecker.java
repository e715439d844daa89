/*
 * Static checks on the running environment: root, an emulator, a debugger or tracer, a debuggable
 * build, a configured proxy and the Xposed framework. Each check returns true at its first match
 * and false otherwise.
 */
package com.pelronor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Checks of the environment the app runs in, each turned on by a BuildConfig flag.
 */
public class SecurityChecker {
    /**
     * Paths where a su binary or the Superuser package file is commonly found; any one of them
     * existing counts.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sbin/su", "/vendor/bin/su", "/su/bin/su", "/system/app/Superuser.apk"};

    public static boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        // Otherwise, a build signed with test keys counts as rooted.
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    /**
     * Looks for the build values of emulators; the callback hears which one matched.
     */
    public static boolean isRunningInEmulator(Context context, EmulatorInfoCallback callback) {
        // Each row holds a name, a build value and the text searched for in that value. The first
        // row whose value contains its text wins. For example, if no earlier row matches, a MODEL
        // of "Android SDK built for x86" matches the third row and reports "MODEL=Android SDK
        // built for x86".
        String[][] signs = {{"FINGERPRINT", Build.FINGERPRINT, "generic"}, {"MODEL", Build.MODEL, "Emulator"},
                {"MODEL", Build.MODEL, "Android SDK built for"}, {"HARDWARE", Build.HARDWARE, "goldfish"},
                {"HARDWARE", Build.HARDWARE, "ranchu"}, {"PRODUCT", Build.PRODUCT, "sdk"}};
        for (String[] sign : signs) {
            if (sign[1] != null && sign[1].contains(sign[2])) {
                if (callback != null) {
                    callback.onEmulatorInfo(sign[0] + "=" + sign[1]);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * A Java debugger attached, or a tracer (TracerPid in /proc/self/status).
     */
    public static boolean isBeingTracedByJava() {
        if (Debug.isDebuggerConnected()) {
            return true;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/status"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("TracerPid:")) {
                    // A non-zero TracerPid means another process is tracing this one; only the
                    // first such line is read.
                    return !"0".equals(line.substring("TracerPid:".length()).trim());
                }
            }
        } catch (IOException e) {
            // An unreadable status file counts as not traced.
            return false;
        }
        return false;
    }

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * A proxy is set for the network.
     */
    public static boolean isWifiProxy(Context context) {
        // Reads the JVM's http.proxyHost property, so only a proxy exposed there is seen.
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
    }

    public static boolean isXposedExist() {
        try {
            // The class loads only when the framework's bridge class is reachable through the
            // system class loader.
            ClassLoader.getSystemClassLoader().loadClass("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
