package com.pelronor;

import android.app.Activity;

/**
 * Whether one of the app's activities is in front; each reports its resume and pause. (One
 * activity pauses before the next resumes.)
 */
public class ForegroundTracker {
    private static final ForegroundTracker instance = new ForegroundTracker();
    /**
     * volatile, so a read from any thread sees the last resume or pause.
     */
    private volatile boolean inFront;

    public static ForegroundTracker getInstance() {
        return instance;
    }

    public void onResumed() {
        inFront = true;
    }

    /**
     * The activity isn't used; any pause counts.
     */
    public void onPaused(Activity activity) {
        inFront = false;
    }

    public boolean isAppInFront() {
        return inFront;
    }
}
