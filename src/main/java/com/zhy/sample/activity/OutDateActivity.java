/*
 * Fixed screen shown for an expired coupon. It sets the shared title bar's text, and its only
 * handled control is the back button, which closes it.
 */
package com.zhy.sample.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zhy.autolayout.AutoLayoutActivity;
import com.zhy.sample.R;
import com.zhy.sample.utils.StatusBarHelper;

/**
 * 优惠券已过期
 */
public class OutDateActivity extends AutoLayoutActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_date);
        new StatusBarHelper(this).setStatusBarColor(R.color.focused);
        ((TextView) findViewById(R.id.tv_title)).setText("领取优惠券");
    }

    /**
     * Only tv_back is handled; clicks from any other view are ignored.
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a context that is not an
     * activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, OutDateActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
