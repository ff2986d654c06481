/*
 * Colors an activity's status bar. On KitKat and later it first sets the translucent-status window
 * flag. It then uses SystemBarTintManager to draw a tint behind the status bar from the given
 * color resource.
 */
package com.zhy.sample.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class StatusBarHelper {
    private Activity activity;

    public StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * color is a resource id, not an ARGB value, because it is passed to setStatusBarTintResource.
     */
    public void setStatusBarColor(int color){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            setTranslucentStatus(true);
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);

        tintManager.setStatusBarTintResource(color);
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only the translucent bit and leaves the other window flags unchanged;
            // setAttributes then applies the change to the window.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
