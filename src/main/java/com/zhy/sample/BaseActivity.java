package com.zhy.sample;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;

import com.zhy.autolayout.AutoLayoutActivity;
import com.zhy.sample.utils.ActivityLifecycleHelper;

/**
 * Activity基类, 实现所有Activity的公共能力
 */
public class BaseActivity extends AutoLayoutActivity {

    /**
     * onCreate assigns this and onDestroy clears it while it is still that activity, so it holds the
     * last activity to be created and not yet destroyed, which need not be the one in front.
     */
    public static Context currentActivity = null;

    // 静态共享的Handler
    private static Handler handler = new Handler();

    // 由resetExitTask复位的标识
    private boolean exitPending = false;

    private Runnable resetExitTask = new Runnable() {
        @Override
        public void run() {
            exitPending = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration here is paired with removal in onDestroy, so the helper only tracks
        // activities that have not been destroyed.
        ActivityLifecycleHelper.addActivity(this);
        // Every subclass is locked to portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        currentActivity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivityLifecycleHelper.removeActivity(this);
        if (currentActivity == this) {
            currentActivity = null;
        }
    }

    public void applyLayoutPolicy() {
        ActivityLifecycleHelper.applyLayoutPolicy();
    }
}
