/*
 * Counts activity starts, resumes, pauses and stops reported through the Application lifecycle
 * callbacks, logging each one under the same tag. isInBackground is derived only from the start
 * and stop counters. Create, save-state and destroy events are accepted but ignored.
 */
package com.netease.iplay.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.netease.iplay.common.AppLog;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private int startedCount;
    private int resumedCount;
    private int stoppedCount;
    private int pausedCount;
    private boolean resumed;

    @Override
    public void onActivityCreated(Activity ac, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity ac) {
        startedCount++;
        AppLog.info("ActivityLifeCycle", ac.getLocalClassName()+" started");
    }

    @Override
    public void onActivityResumed(Activity ac) {
        resumedCount++;
        resumed = true;
        AppLog.info("ActivityLifeCycle", ac.getLocalClassName()+" resumed");
    }

    @Override
    public void onActivityPaused(Activity ac) {
        pausedCount++;
        resumed = false;
        AppLog.info("ActivityLifeCycle", ac.getLocalClassName()+" paused");
    }

    @Override
    public void onActivityStopped(Activity ac) {
        stoppedCount++;
        AppLog.info("ActivityLifeCycle", ac.getLocalClassName()+" stopped");
    }

    @Override
    public void onActivitySaveInstanceState(Activity ac, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity ac) {

    }

    private boolean hasVisibleActivity(){
        // More starts than stops means at least one activity is still visible. For example, A
        // starts (1), then B starts (2), then A stops (1 stop): 2 > 1, so the app is in the
        // foreground. When B stops, 2 == 2 and isInBackground returns true.
        return startedCount > stoppedCount;
    }

    public boolean isInBackground() {
        return !hasVisibleActivity();
    }
}
