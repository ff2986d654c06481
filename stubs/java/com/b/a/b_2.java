package com.b.a;

import android.app.Activity;

import com.readystatesoftware.systembartint.SystemBarTintManager;

/** Stand-in for the app's short-named status bar tint: systembartint's SystemBarTintManager. */
public class b_2 extends SystemBarTintManager {

    public b_2(Activity activity) {
        super(activity);
    }

    /** Enables the status bar tint. */
    public void a(boolean enabled) {
        setStatusBarTintEnabled(enabled);
    }

    /** The status bar tint colour, as a colour resource. */
    public void d(int colorRes) {
        setStatusBarTintResource(colorRes);
    }
}
