/*
 * A single shared instance becomes the process-wide default uncaught-exception handler when init
 * runs, and it remembers the handler it replaces. On a crash it writes the thread name and stack
 * trace to a timestamped file. It then hands the crash on to that earlier handler.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes each crash's stack trace to the app's exp folder, then lets the crash go on as before.
 */
public class MDUncatchExHandler implements Thread.UncaughtExceptionHandler {
    private static final MDUncatchExHandler instance = new MDUncatchExHandler();
    private Thread.UncaughtExceptionHandler previous;
    private Context context;

    public static MDUncatchExHandler getAppExceptionHandler() {
        return instance;
    }

    public void init(Context context) {
        // The handler lives as long as the process, so it keeps the application context rather
        // than the caller's.
        this.context = context.getApplicationContext();
        // Without this check, a second init would store this handler as previous, and every crash
        // would call itself forever.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            // The millisecond timestamp gives each crash its own file name.
            File log = new File(MDFileUtil.getExceptionFile(context), "crash_" + System.currentTimeMillis() + ".txt");
            PrintWriter writer = new PrintWriter(new FileWriter(log));
            writer.println(thread.getName());
            throwable.printStackTrace(writer);
            writer.close();
        } catch (Throwable ignored) {
            // the crash itself still goes on below
        }
        // When there was no earlier handler, nothing more happens after the log is written.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
