/*
 * Keeps a process-wide list of live activities in creation order, fed by the lifecycle callbacks:
 * onActivityCreated appends and onActivityDestroyed removes, so the last element is the newest
 * activity still alive. The top and previous lookups read from the end of that list, and exitApp
 * finishes every tracked activity before ending the process.
 */
package com.pelronor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Vector;

public class ActivityStack implements Application.ActivityLifecycleCallbacks{
    /**
     * Created eagerly; getInstance hands back this same object every time.
     */
    private static ActivityStack instance = new ActivityStack();

    public static ActivityStack getInstance() {
        return instance;
    }

    private Vector<Activity> activities = new Vector<>();

    public Activity getTopActivity(){
        if(activities.size()>0){
            // The last index holds the most recently created activity not yet destroyed; an empty
            // list gives null.
            return activities.get(activities.size()-1);
        }
        return null;
    }
    //获取上一个activity对象
    public Activity getPreviousActivity(){
        if(activities.size()>1){
            // Second from the end, which needs at least two tracked activities; otherwise null.
            return activities.get(activities.size()-2);
        }
        return null;
    }

    public void exitApp() {
        if(activities .size() > 0) {
            // Finishes from a copy, so removals made through onActivityDestroyed cannot disturb
            // the loop.
            Vector<Activity> lastActivities = new Vector<Activity>();
            lastActivities.addAll(activities);
            for (Activity activity : lastActivities) {
                activity.finish();
            }
            activities.clear();
            try {
                System.exit(0);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // An activity already in the list is skipped, so a repeated create callback adds no
        // duplicate.
        if (activities.indexOf(activity) == -1)
            activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
