/*
 * Shows the instalment service agreement from the server in a JavaScript-enabled WebView. A
 * loading view stays visible until page progress reaches 100, and in-page navigation is limited to
 * https links loaded in this same view.
 */
package com.zhy.sample.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zhy.sample.BaseActivity;
import com.zhy.sample.R;
import com.zhy.sample.utils.StatusBarHelper;

public class WebViewActivity extends BaseActivity{
    private TextView titleText;
    View loadingView;
    private WebView webView;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_webview);
        new StatusBarHelper(this).setStatusBarColor(R.color.focused);
        titleText = (TextView) findViewById(R.id.tv_title);
        loadingView = findViewById(R.id.pay_loading);
        titleText.setText("分期付款服务协议");
        initWebView();
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.web_rule);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Made visible before the load starts; only the progress callback below hides it.
        loadingView.setVisibility(View.VISIBLE);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("https://"))
                    view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }
        });
        webView.loadUrl("https://www.app-server.example/index.php/App/Index/deal");
    }

    /**
     * Layout-bound handler; the back id closes the screen.
     */
    public  void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }
}
