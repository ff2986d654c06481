/*
 * Shows a coupon's HTML body, fetched by the "infoId" extra, and lets the logged-in user claim it.
 * The coupon id is read in initViews and the user id afterwards, both before any request is built.
 * A successful claim shows a success dialog, disables the button, and closes the screen after two
 * seconds. A "2002" reply opens OutDateActivity, and other replies toast the server message.
 */
package com.zhy.sample.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import com.zhy.autolayout.AutoLayoutActivity;
import com.zhy.sample.R;
import com.zhy.sample.utils.JsonParser;
import com.zhy.sample.utils.JsonUtils;
import com.zhy.sample.utils.StatusBarHelper;

public class GetCouponActivity extends AutoLayoutActivity {
    private String infoId;
    private TextView titleText,bodyText;
    private Button couponButton;
    AlertDialog.Builder dialogBuilder;
    AlertDialog dialog;
    /**
     * Success dialog content inflated once in initViews and set into a new builder on each
     * successful claim.
     */
    View dialogView;
    /**
     * Read from "uid" in the "login" preferences, defaulting to an empty string.
     */
    String userId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_coupon);
        initViews();
        SharedPreferences prefs = getSharedPreferences("login",MODE_PRIVATE);
        userId = prefs.getString("uid","");
        // Called after initViews so that infoId and bodyText are ready when the request is built
        // and answered.
        loadCouponDetail();
    }

    private void loadCouponDetail() {
        RequestParams params = new RequestParams("https://www.app-server.example/app.php/index/coupon_news");
        params.addBodyParameter("id",infoId);
        Log.e("TAG", "优惠券详情：");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("TAG", s);
                // Renders the reply's "body" data field as HTML into the body text view; no
                // response code is checked on this path.
                bodyText.setText(Html.fromHtml(JsonParser.extractDataField(s,"body")));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(GetCouponActivity.this, "失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                Log.e("TAG", "完成：");
            }
        });
    }

    private void initViews() {
        new StatusBarHelper(this).setStatusBarColor(R.color.focused);
        infoId = getIntent().getStringExtra("infoId");
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("领取优惠券");
        bodyText = (TextView) findViewById(R.id.tv_body);
        couponButton = (Button) findViewById(R.id.get_coupon);
        dialogView = View.inflate(this, R.layout.dialog_get_coupon_success, null);
    }
    /**
     * Dispatches clicks by view id: back closes the screen and the coupon button starts the claim.
     */
    public void click(View v) {
        switch (v.getId()){
            case R.id.tv_back:
                finish();
                break;
            case R.id.get_coupon:
                receiveCoupon();
                break;
            default:

        }
    }

    /**
     * Posts the coupon id and user id to the receive endpoint; the response code picks success,
     * expired ("2002") or a toast of the server message.
     */
    private void receiveCoupon() {
        RequestParams params = new RequestParams("https://www.app-server.example/app.php/index/receive_coupon");
        params.addBodyParameter("id",infoId);
        params.addBodyParameter("uid",userId);
        Log.e("TAG", "优惠券领取：");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("TAG", s);
                if("200".equals(JsonUtils.extractCode(s))) {
                    dialogBuilder = new AlertDialog.Builder(GetCouponActivity.this, R.style.successDialog);
                    dialogBuilder.setView(dialogView);
                    dialog = dialogBuilder.create();
                    dialog.show();
                    // The button text changes and the button is disabled straight away, so another
                    // claim cannot be sent while the dialog is shown.
                    couponButton.setText("已成功领取");
                    couponButton.setEnabled(false);
                    // A background thread waits 2000 ms, then dismisses the dialog and finishes
                    // the activity.
                    new Thread(){
                        @Override
                        public void run() {
                            SystemClock.sleep(2000);
                            dialog.dismiss();
                            finish();
                        }
                    }.start();
                }
                else if("2002".equals(JsonUtils.extractCode(s))){
                    OutDateActivity.start(GetCouponActivity.this);
                }
                else{
                    Toast.makeText(GetCouponActivity.this, JsonUtils.extractMsg(s), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(GetCouponActivity.this, "失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                Log.e("TAG", "完成：");
            }
        });
    }
    /**
     * Passes the coupon id as the "infoId" extra; FLAG_ACTIVITY_NEW_TASK lets this be started from
     * a non-Activity context.
     */
    public static void launch(Context context, String infoId) {
        Intent intent = new Intent(context, GetCouponActivity.class);
        intent.putExtra("infoId", infoId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
