/*
 * Creates an order for the chosen driving school as soon as it opens, then lets the user pick a
 * coupon and a payment channel before passing everything to SurePayActivity. The order response
 * provides the order id and a price. An instalment plan passed in the intent overrides that price.
 * The coupon screen receives the price and returns a coupon id and amount; the id goes into the
 * payment data.
 */
package com.zhy.sample.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import com.zhy.sample.BaseActivity;
import com.zhy.sample.R;
import com.zhy.sample.bean.CouponAccoutn;
import com.zhy.sample.bean.SurePayInfoBean;
import com.zhy.sample.utils.ApiUrls;
import com.zhy.sample.utils.JsonParser;
import com.zhy.sample.utils.JsonUtils;
import com.zhy.sample.utils.LoadingDialog;
import com.zhy.sample.utils.StatusBarHelper;

/**
 * 选择支付方式
 */
public class SelectPayMethodActivity extends BaseActivity {

    /**
     * Matched in onActivityResult to tell the coupon pick apart from other results.
     */
    private static final int REQUEST_COUPON = 1;

    private TextView priceView, couponView;
    private LoadingDialog loadingDialog;
    /**
     * cid starts as an empty string, so paying without a coupon sends "" rather than null. oid and
     * price stay null until a successful order response; payMethod stays null until a channel is
     * tapped.
     */
    private String uid, driverId, oid, price, cid = "", payMethod;
    /**
     * Null when the screen was opened through start() rather than with a plan.
     */
    private CouponAccoutn couponAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pay_method);
        new StatusBarHelper(this).setStatusBarColor(R.color.focused);
        ((TextView) findViewById(R.id.tv_title)).setText("选择支付方式");
        priceView = (TextView) findViewById(R.id.pay_method_price);
        couponView = (TextView) findViewById(R.id.pay_method_coupon);
        loadingDialog = (LoadingDialog) findViewById(R.id.pay_method_loading);
        uid = getSharedPreferences("login", MODE_PRIVATE).getString("uid", "");
        driverId = getIntent().getStringExtra("driverId");
        couponAccount = (CouponAccoutn) getIntent().getSerializableExtra("info");
        // Sends the order request right away; the loading view is hidden when it finishes,
        // whatever the outcome.
        loadOrder();
    }

    /** 生成订单 */
    private void loadOrder() {
        RequestParams params = new RequestParams(ApiUrls.apiPaymentUrl);
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("sid", driverId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("TAG", s);
                if ("200".equals(JsonUtils.extractCode(s))) {
                    oid = JsonParser.extractDataField(s, "oid");
                    // With a plan, the plan's price wins. For example, a plan price of "3000"
                    // shows ￥3000 whatever price the server returned; without a plan, the server's
                    // data field "price" is used.
                    price = couponAccount != null ? couponAccount.getPrice() : JsonParser.extractDataField(s, "price");
                    priceView.setText("￥" + price);
                } else {
                    // Any code other than "200" shows the server's own message and leaves oid and
                    // price unset.
                    Toast.makeText(SelectPayMethodActivity.this, JsonUtils.extractMsg(s), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(SelectPayMethodActivity.this, "网络请求出错！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished follows success, error and cancellation alike, so the loading view is
                // always removed.
                loadingDialog.setVisibility(View.GONE);
            }
        });
    }

    public void click(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.pay_method_coupon:
                Intent intent = new Intent(this, SelectCouponActivity.class);
                // The current price is passed on, which is still null if the order response has
                // not arrived.
                intent.putExtra("coupon", price);
                startActivityForResult(intent, REQUEST_COUPON);
                break;
            case R.id.pay_method_deal:
                startActivity(new Intent(this, WebViewActivity.class));
                break;
            case R.id.pay_method_weixin:
                payMethod = "weixin";
                break;
            case R.id.pay_method_zhifubao:
                payMethod = "zhifubao";
                break;
            case R.id.pay_method_yinlian:
                payMethod = "yinlian";
                break;
            case R.id.pay_method_pay:
                // Tapping a channel only records it and the last one tapped wins; paying is
                // blocked until some channel has been chosen.
                if (payMethod == null) {
                    Toast.makeText(this, "请选择支付方式", Toast.LENGTH_LONG).show();
                } else {
                    SurePayActivity.start3(this, new SurePayInfoBean(uid, oid, cid, driverId, price, payMethod));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that carries an intent is applied, whatever the result code. A result with no
        // intent leaves the previous coupon in place.
        if (requestCode == REQUEST_COUPON && data != null) {
            cid = data.getStringExtra("cid");
            couponView.setText("-￥" + data.getStringExtra("coupon"));
        }
    }

    /**
     * Opens the screen without an instalment plan, so the price comes from the order response.
     */
    public static void start(Context context, String driverId) {
        startWithFid(context, driverId, null);
    }

    public static void startWithFid(Context context, String driverId, CouponAccoutn info) {
        Intent intent = new Intent(context, SelectPayMethodActivity.class);
        intent.putExtra("driverId", driverId);
        intent.putExtra("info", info);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
