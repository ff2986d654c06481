/*
 * Shows the user agreement from the bundled asset user.html in a WebView, inside the award rule
 * layout, with a back control that closes the screen.
 */
package com.zhy.sample.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zhy.autolayout.AutoLayoutActivity;
import com.zhy.sample.R;
import com.zhy.sample.utils.StatusBarHelper;

public class UserDealActivity extends AutoLayoutActivity {

    private TextView titleText;
    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_award_rule);
        new StatusBarHelper(this).setStatusBarColor(R.color.focused);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("用户协议");
        webView = (WebView)findViewById(R.id.web_rule);
        webView.loadUrl("file:///android_asset/user.html");
    }
    /**
     * Layout-bound handler; only the back id is handled.
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity Context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context,UserDealActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
