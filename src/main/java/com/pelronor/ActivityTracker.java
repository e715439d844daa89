/*
 * Tracks whether the app is in the foreground by counting started minus stopped activities. The
 * count dropping to zero marks the background, and the next start while in the background marks
 * the return. Each switch is pushed to the registered ForegroundListener list. The stop and
 * destroy callbacks are also forwarded to one optional ActivityLifecycleListener set through
 * setListener.
 */
package com.pelronor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.pelronor.hybird.md.engine.context.ActivityLifecycleListener;
import com.pelronor.hybird.md.engine.ui.SplashActivity;

import java.util.LinkedList;

/**
 * 通过 onActivityStarted/onActivityStopped 计数追踪应用前后台切换，并通知监听者
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks, ActivityLifecycleListener {

    /**
     * The most recently started activity other than SplashActivity; it keeps its value after that
     * activity stops.
     */
    Activity currentActivity;
    ActivityLifecycleListener listener;
    private int createdCount;
    // 存储启动的计数器
    private int startedCount;
    // 是否在后台
    private boolean inBackground;

    LinkedList<ForegroundListener> listeners = null;

    public ActivityTracker() {
        listeners =new LinkedList<ForegroundListener>();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (listener != null)
            listener.onActivityDestroyed(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Example: A starts (1), B starts (2), A stops (1), B stops (0), and only this last stop
        // flips to the background.
        startedCount--;
        if (startedCount == 0) {
            // 进入后台
            inBackground = true;
            notifyListeners(activity);
        }
        if (listener != null)
            listener.onActivityStopped(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;

        if (!(activity instanceof SplashActivity)) {
            // 除 SplashActivity 以外，记录为当前 Activity
            currentActivity = activity;
        }
        // inBackground starts false, so the very first start does not notify; only a start after
        // the count has reached zero does.
        if (isBackground()) {
            // 从后台切换到前台
            inBackground = false;
            notifyListeners(activity);
        }
    }

    // 设置监听
    public synchronized void addListener(@Nullable ForegroundListener listener) {
        listeners.add(listener);
    }

    // 移除监听
    public synchronized void removeListener(@Nullable ForegroundListener listener) {
        listeners.remove(listener);
    }

    // 通知监听器前后台切换
    public synchronized void notifyListeners(Activity activity) {
        // Which callback fires is read from the current state, so this must run after inBackground
        // has been updated. An exception in one listener is logged and the remaining listeners
        // still run.
        for (ForegroundListener listener : listeners) {
            try {
                if (isForeground()) {
                    listener.onForeground(activity);
                } else if (isBackground()) {
                    listener.onBackground(activity);
                }
            } catch (Exception e) {
                Logger.log("", 1, e.getMessage(), 3);
            }
        }
    }


    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }


    // 前后台切换监听
    public interface ForegroundListener {
        void onForeground(Activity activity);
        void onBackground(Activity activity);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public boolean isForeground() {
        return !inBackground;
    }

    public boolean isBackground() {
        return inBackground;
    }

    public void setListener(ActivityLifecycleListener listener) {
        this.listener = listener;
    }

}
