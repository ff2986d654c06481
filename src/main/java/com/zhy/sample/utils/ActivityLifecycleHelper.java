/*
 * Keeps a static list of registered activities so that applyLayoutPolicy can lock all of them to
 * portrait at once. An activity stays in the list until removeActivity is called, so each add
 * needs a matching remove.
 */
package com.zhy.sample.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名: ActivityLifecycleHelper
 * 作用：记录存活的Activity，并对它们统一应用布局策略（竖屏）
 */
public class ActivityLifecycleHelper {

    /**
     * A duplicate add is stored twice, and remove takes out only the first match, so an activity
     * added twice needs two removes.
     */
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void applyLayoutPolicy() {
        // Only activities in the list at the time of the call are locked; ones added later need
        // another call.
        for (Activity activity : activities)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
