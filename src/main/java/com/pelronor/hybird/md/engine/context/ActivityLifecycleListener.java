package com.pelronor.hybird.md.engine.context;

import android.app.Activity;

/**
 * Told when any of the app's activities stops or is destroyed (MDApplication keeps one).
 */
public interface ActivityLifecycleListener {
    void onActivityStopped(Activity activity);

    /**
     * Keeping the activity after this call stops a finished activity from being collected.
     */
    void onActivityDestroyed(Activity activity);
}
