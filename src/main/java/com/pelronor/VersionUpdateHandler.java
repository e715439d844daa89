package com.pelronor;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the update checks' dialogs and messages on the main thread.
 */
public class VersionUpdateHandler extends Handler {

    public VersionUpdateHandler() {
        // Bound to the main looper, so it can be created from any thread.
        super(Looper.getMainLooper());
    }
}
