package com.pelronor;

import android.os.Handler;

/**
 * The field is public and can be replaced. UpdateTask reads it again at every post.
 */
public class VersionUpdater {
    /**
     * Where the update checks show their results (the splash screen installs a fresh one).
     */
    public static Handler handler = new VersionUpdateHandler();
}
