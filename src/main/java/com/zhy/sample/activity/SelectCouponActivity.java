/*
 * Lists the coupons the server returns for the current user and hands the tapped one back to the
 * caller. onCreate binds the list and its click listener, reads uid from the login preferences,
 * then posts uid with the coupon extra from the launching intent. On code 200 the data array is
 * parsed into coupons and shown through CouponAdapter. A tap puts that coupon's price and id into
 * a result intent with result code 0 and finishes.
 */
package com.zhy.sample.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.autolayout.AutoLayoutActivity;
import com.zhy.sample.R;
import com.zhy.sample.adapter.CouponAdapter;
import com.zhy.sample.bean.Coupon;
import com.zhy.sample.utils.JsonUtils;
import com.zhy.sample.utils.StatusBarHelper;

import java.util.List;

/**
 * 选择优惠卷界面
 */
public class SelectCouponActivity extends AutoLayoutActivity implements
        AdapterView.OnItemClickListener {
    /**
     * 标题
     */
    private TextView titleView;
    private ListView couponListView;
    String uid;
    Coupon coupon;

    /**
     * Null until the coupon request succeeds; onItemClick indexes into it, and items only exist
     * once the adapter is set from this list.
     */
    private List<Coupon> coupons;
    private CouponAdapter couponAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        initViews();
        // uid is read after initViews but before requestCoupons, which sends it.
        SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
        uid = preferences.getString("uid", "");
        requestCoupons();
    }

    private void initViews() {
        new StatusBarHelper(this).setStatusBarColor(R.color.focused);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("选择优惠券");
        couponListView = (ListView) findViewById(R.id.my_coupon_list);
        couponListView.setOnItemClickListener(this);
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    private void requestCoupons() {
        RequestParams params = new RequestParams("https://www.school-app.example/app.php/index/gd_coupon");
        params.addBodyParameter("uid", uid);
        // start() below sets no coupon extra, so this value comes only from callers that add it
        // themselves.
        params.addBodyParameter("coupon", getIntent().getStringExtra("coupon"));
        Log.e("TAG", "我的优惠券：");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("TAG", s);
                // Code 200 means data holds a JSON array of coupons; any other code shows the
                // server message and leaves the list without an adapter.
                if (JsonUtils.extractCode(s).equals("200")) {
                    String data = JsonUtils.extractData(s);
                    Log.e("TAG", data);
                    Gson gson = new Gson();
                    // The TypeToken keeps the List<Coupon> element type, so Gson builds Coupon
                    // objects instead of generic maps.
                    coupons = gson.fromJson(data, new TypeToken<List<Coupon>>() {
                    }.getType());
                    couponAdapter = new CouponAdapter(SelectCouponActivity.this, coupons);
                    couponListView.setAdapter(couponAdapter);
                } else {
                    Toast.makeText(SelectCouponActivity.this, JsonUtils.extractMsg(s), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Toast.makeText(SelectCouponActivity.this, "失败" + throwable.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                Log.e("TAG", "完成：");
            }
        });
    }

    /**
     * Launches with startActivity and no extras, so no result returns to the caller and no coupon
     * value is sent.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SelectCouponActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Log.e("TAG","条目点击事件"+i);
        Intent intent = new Intent();
        // Position i indexes coupons directly, which holds because the adapter was built from this
        // same list.
        intent.putExtra("coupon", coupons.get(i).getPrice());
        intent.putExtra("cid", coupons.get(i).getId());
        // Result code 0 equals Activity.RESULT_CANCELED, so a caller must read the returned extras
        // instead of checking for RESULT_OK.
        setResult(0, intent);
        finish();
    }
}
