/*
 * Fetches the current user's coupons and shows them in a list. onCreate builds the views, reads
 * the uid from the "login" preferences and calls loadCoupons, which posts the uid. When the
 * response code is "200", Gson parses the data part into a List<Coupon>, which goes to a new
 * CouponAdapter. Item clicks are received but do nothing.
 */
package com.zhy.sample.activity;

import android.content.Context;
import android.content.Intent;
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

public class CouponActivity extends AutoLayoutActivity implements AdapterView.OnItemClickListener {

    private TextView titleView;
    private ListView listView;
    String uid;
    private CouponAdapter adapter;
    /**
     * Null until the first successful load, then replaced wholesale on each load.
     */
    private List<Coupon> coupons;
    Coupon coupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        initViews();

        // A missing uid becomes an empty string, which is still posted.
        uid = getSharedPreferences("login", MODE_PRIVATE).getString("uid", "");
        loadCoupons();
    }

    private void initViews() {
        new StatusBarHelper(this).setStatusBarColor(R.color.focused);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("优惠券");

        listView = (ListView) findViewById(R.id.my_coupon_list);
        listView.setOnItemClickListener(this);
    }

    public void click(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }

    private void loadCoupons() {
        RequestParams params = new RequestParams("https://www.app.example/app.php/index/list_coupon");
        params.addBodyParameter("id", uid);
        Log.e("TAG", "我的优惠券：");
        x.http().post(params,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        Log.e("TAG", "我的优惠券1：" + s);
                        // A non-200 code falls through with no adapter set and no toast, so the
                        // list stays empty.
                        if (JsonUtils.extractCode(s).equals("200")) {
                            String data = JsonUtils.extractData(s);
                            Log.e("TAG", "我的优惠券2：" + data);
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass keeps the generic element type, so
                            // Gson builds Coupon objects rather than untyped maps.
                            coupons = gson.fromJson(data, new TypeToken<List<Coupon>>() {
                            }.getType());
                            adapter = new CouponAdapter(CouponActivity.this, coupons);
                            listView.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        Log.e("TAG", "优惠卷获取失败");
                        Toast.makeText(CouponActivity.this, "优惠券获取失败", Toast.LENGTH_LONG).show();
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

    public static void start(Context context) {
        Intent newIntent = new Intent(context, CouponActivity.class);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(newIntent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
