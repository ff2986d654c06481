/*
 * Shows one driving school's details and lets the user call it or sign up. onCreate reads the
 * stu_conf flag from the "login" preferences before initViews, because initViews uses it to reveal
 * either layout ll1 or ll2. requestSchoolInfo then posts the school id from the launching intent
 * and fills the views from the parsed DriverDetail, including a great-circle distance from the
 * position held in MyApplication. Taps arrive through click(View): the image opens a photo dialog
 * or a no-photos notice, the call button opens a confirmation dialog whose permission answer
 * returns through onRequestPermissionsResult, and sign-up either opens payment directly or first
 * asks the server, via requestExamineInfo, which screen comes next.
 */
package com.zhy.sample.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zhy.autolayout.AutoLayoutActivity;
import com.zhy.sample.MyApplication;
import com.zhy.sample.R;
import com.zhy.sample.bean.CouponAccoutn;
import com.zhy.sample.bean.DriverDetail;
import com.zhy.sample.utils.JsonUtils;
import com.zhy.sample.utils.LoadingDialog;
import com.zhy.sample.utils.SchoolImageDialog;
import com.zhy.sample.utils.PhoneCaller;
import com.zhy.sample.utils.StatusBarHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 驾校详情
 */
public class SchoolDetailActivity extends AutoLayoutActivity {
    /**
     * Earth's equatorial radius in kilometres; calculateDistance multiplies the central angle by
     * it, so distances come out in kilometres, matching the 千米 suffix shown to the user.
     */
    private static double earthRadius = 6378.137;
    /**
     * Request code handed to PhoneCaller when asking for call permission;
     * onRequestPermissionsResult matches on it to recognise this answer and place the call.
     */
    private final int CALL_PERMISSION_REQUEST_CODE = 123;
    /**
     * 标题
     */
    private TextView titleView;
    /**
     * 驾校名字1
     */
    private TextView schoolNameView1;
    /**
     * 驾校距离
     */
    private TextView distanceView;
    /**
     * 驾校地址
     */
    private TextView addressView;
    /**
     * 驾校电话
     */
    private TextView phoneView;
    /**
     * 驾校老师
     */
    private TextView teacherView;
    /**
     * 价格
     */
    private TextView priceView;
    /**
     * 净价
     */
    private TextView netPriceView;
    /**
     * 简介
     */
    private TextView introView;
    /**
     * 显示图片
     */
    private ImageView schoolImageView;
    /**
     * Second name view; requestSchoolInfo writes the same school name into it and into
     * schoolNameView1.
     */
    private TextView schoolNameView2;
    /**
     * 图片数量
     */
    private TextView picNumView;
    /**
     * Filled with the evaluate text from DriverDetail.
     */
    private TextView evaluateView;

    /**
     * Parsed school record; stays null until requestSchoolInfo succeeds, which is why click
     * ignores image taps before then.
     */
    private DriverDetail driverDetail;

    /**
     * When true, ll2 is shown and sign-up goes through requestExamineInfo; when false, ll1 is
     * shown and sign-up opens SelectPayMethodActivity directly.
     */
    boolean stuConf;

    /**
     * 驾校id
     */
    private String driverId;

    /**
     * User id from the login preferences, an empty string if none is stored; sent with the
     * examine-info request.
     */
    private String uid;

    /**
     * Shows the same bz_price value as priceView, but without the strike-through that initViews
     * puts on priceView.
     */
    TextView bzPriceView;
    /**
     * A view inside the layout rather than a window; showLoading and hideLoading only toggle its
     * visibility.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_detail);
        // stuConf must be read before initViews, which picks the visible layout from it;
        // requestSchoolInfo must run after initViews because its callback writes into the views
        // found there.
        SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
        stuConf = preferences.getBoolean("stu_conf", false);
        initViews();
        requestSchoolInfo();
    }

    /**
     * Returns the haversine great-circle distance in kilometres between two points given as
     * decimal-degree strings, rounded up to two decimals; identical points give 0. Each string
     * goes through Double.parseDouble, so null throws NullPointerException and non-numeric text
     * throws NumberFormatException.
     */
    public static double calculateDistance(String originLatStr, String originLngStr,
                                           String targetLatStr, String targetLngStr) {
        Double originLat = Double.parseDouble(originLatStr);
        Double originLng = Double.parseDouble(originLngStr);
        Double targetLat = Double.parseDouble(targetLatStr);
        Double targetLng = Double.parseDouble(targetLngStr);

        double originLatRad = toRadians(originLat);
        double originLngRad = toRadians(originLng);
        double targetLatRad = toRadians(targetLat);
        double targetLngRad = toRadians(targetLng);

        // The sign of each delta does not matter, since it is halved, passed to sin and squared.
        double deltaLat = originLatRad - targetLatRad;
        double deltaLng = originLngRad - targetLngRad;

        // Haversine: a = sin²(Δlat/2) + cos(lat1)·cos(lat2)·sin²(Δlng/2), angle = 2·asin(√a),
        // times the radius. Two equator points one degree of longitude apart give an angle of
        // 0.0174533 rad and 111.3195 km, returned as 111.32.
        double result = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(deltaLat / 2), 2) +
                Math.cos(originLatRad) * Math.cos(targetLatRad) * Math.pow(Math.sin(deltaLng / 2), 2)))
                * earthRadius;

        // new BigDecimal(double) keeps the exact binary value and UP rounds away from zero, so
        // 3.14159 becomes 3.15, and 1.1 (stored as 1.1000000000000000888…) becomes 1.11.
        return new BigDecimal(result).setScale(2, RoundingMode.UP).doubleValue();
    }

    /**
     * 角度转弧度
     *
     * @param degree 角度
     */
    private static double toRadians(double degree) {
        // Degrees times π/180; 180 becomes π and 90 becomes π/2.
        return Math.PI * degree / 180;
    }

    /**
     * Asks the server, with uid and school id, what the sign-up step should be and routes on the
     * code field: 2002 goes straight to payment with the returned CouponAccoutn, 2003 only shows
     * the server message and stays here, 2004 shows the message and opens SchoolExamineActivity.
     * The loading view is shown before posting and hidden in onFinished.
     */
    private void requestExamineInfo() {
        showLoading();
        RequestParams params = new RequestParams("https://www.school-app.example/app.php/index/sql_examine_info");
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("sid", driverId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("TAG", s);
                if ("2002".equals(JsonUtils.extractCode(s))) {
                    String data = JsonUtils.extractData(s);
                    CouponAccoutn couponAccoutn = JsonUtils.fromJson(data, CouponAccoutn.class);
                    // The 2002 branch shows no message; startWithFid receives the school id and
                    // the parsed account object.
                    SelectPayMethodActivity.startWithFid(SchoolDetailActivity.this, driverId, couponAccoutn);
                } else if ("2003".equals(JsonUtils.extractCode(s))) {
                    Toast.makeText(SchoolDetailActivity.this, JsonUtils.extractMsg(s),Toast.LENGTH_LONG).show();
                } else if ("2004".equals(JsonUtils.extractCode(s))) {
                    Toast.makeText(SchoolDetailActivity.this, JsonUtils.extractMsg(s),Toast.LENGTH_LONG).show();
                    String data = JsonUtils.extractData(s);
                    CouponAccoutn couponAccoutn = JsonUtils.fromJson(data, CouponAccoutn.class);
                    SchoolExamineActivity.start(SchoolDetailActivity.this, driverId,couponAccoutn);
                }else {
                    // Every code not matched above lands here and opens the examine screen like
                    // 2004, but without a toast.
                    String data = JsonUtils.extractData(s);
                    CouponAccoutn couponAccoutn = JsonUtils.fromJson(data, CouponAccoutn.class);
                    SchoolExamineActivity.start(SchoolDetailActivity.this, driverId,couponAccoutn);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Toast.makeText(SchoolDetailActivity.this, "失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                Toast.makeText(SchoolDetailActivity.this, "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the loading view is
                // hidden on every outcome.
                hideLoading();
            }
        });
    }

    public void showLoading() {
        loadingDialog.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingDialog.setVisibility(View.GONE);
    }

    private void initViews() {
        // Reads the extra key diverId, the same key start() writes, so the two must change
        // together.
        driverId = getIntent().getStringExtra("diverId");

        new StatusBarHelper(this).setStatusBarColor(R.color.focused);

        SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
        // A missing uid becomes an empty string, which is still sent as a form parameter.
        uid = preferences.getString("uid", "");
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("驾校介绍");
        loadingDialog = (LoadingDialog) findViewById(R.id.pay_loading);

        schoolNameView1 = (TextView) findViewById(R.id.detail_tv_schoolname1);

        distanceView = (TextView) findViewById(R.id.detail_tv_distance);

        addressView = (TextView) findViewById(R.id.detail_tv_address);
        phoneView = (TextView) findViewById(R.id.detail_tv_phone);
        teacherView = (TextView) findViewById(R.id.detail_tv_teacher);
        priceView = (TextView) findViewById(R.id.detail_tv_price);
        netPriceView = (TextView) findViewById(R.id.detail_net_price);
        introView = (TextView) findViewById(R.id.detail_tv_intro);
        schoolImageView = (ImageView) findViewById(R.id.detail_iv_school);
        schoolNameView2 = (TextView) findViewById(R.id.detail_tv_schoolname2);
        picNumView = (TextView) findViewById(R.id.detail_tv_picnum);
        evaluateView = (TextView) findViewById(R.id.detail_tv_evaluate);
        bzPriceView = (TextView) findViewById(R.id.detail_price);

        LinearLayout layout1 = (LinearLayout) findViewById(R.id.ll1);
        LinearLayout layout2 = (LinearLayout) findViewById(R.id.ll2);
        // Exactly one of the two layouts is made visible here, chosen by stuConf.
        if (stuConf) {
            layout2.setVisibility(View.VISIBLE);
        } else {
            layout1.setVisibility(View.VISIBLE);
        }

        // setFlags replaces the paint flags instead of adding to them, leaving priceView with only
        // strike-through and anti-aliasing, so the standard price shows crossed out beside the net
        // price.
        priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Posts the school id and, on success, parses data into driverDetail and copies its fields
     * into the views. MyApplication's coordinates are turned into strings so they can pass through
     * calculateDistance alongside the string lat and lng from the server.
     */
    private void requestSchoolInfo() {
        RequestParams params = new RequestParams("https://www.school-app.example/app.php/index/school_info");
        params.addBodyParameter("id", driverId);
        Log.e("TAG", "driverId:" + driverId);
        Log.e("TAG", "开始：");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("TAG", s);
                String data = JsonUtils.extractData(s);
                driverDetail = JsonUtils.fromJson(data, DriverDetail.class);
                schoolNameView1.setText(driverDetail.getName());
                schoolNameView2.setText(driverDetail.getName());
                addressView.setText(driverDetail.getAddress());
                priceView.setText(driverDetail.getBz_price());
                bzPriceView.setText(driverDetail.getBz_price());
                netPriceView.setText(driverDetail.getPrice());
                // The body field is rendered as HTML, so its tags become styling instead of
                // visible text.
                introView.setText(Html.fromHtml(driverDetail.getBody()));
                distanceView.setText("距离:"+
                        calculateDistance(
                                Double.toString(MyApplication.latitude),
                                Double.toString(MyApplication.longitude),
                                driverDetail.getLat(),
                                driverDetail.getLng()) + "千米");
                Glide.with(SchoolDetailActivity.this)
                        .load("http://" + driverDetail.getSchool_img())
                        .asBitmap()
                        .into(imageTarget);
                // imgtotal is a string; click compares it with "0" to decide whether any photos
                // exist.
                picNumView.setText("推荐图" + driverDetail.getImgtotal() + "张");
                teacherView.setText(driverDetail.getTeacher());
                phoneView.setText(driverDetail.getTel());
                evaluateView.setText(driverDetail.getEvaluate());
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Log.e("TAG", "失敗：" + throwable);
                Toast.makeText(SchoolDetailActivity.this, throwable.getMessage(), Toast.LENGTH_LONG).show();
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
     * Glide target that requests a 250×170 bitmap and puts it into schoolImageView once loaded;
     * being a field, it is reused by every load.
     */
    SimpleTarget imageTarget = new SimpleTarget<Bitmap>(250, 170) {
        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
            schoolImageView.setImageBitmap(bitmap);
        }
    };

    /**
     * Builds a custom call dialog showing the number currently in phoneView. Close and cancel only
     * dismiss it, while confirm dismisses it and hands the number to PhoneCaller, which checks
     * call permission before dialling.
     */
    private void showCallDialog() {
        View view = View.inflate(this, R.layout.layout_dialog_call, null);
        ImageView close = (ImageView) view.findViewById(R.id.dialog_call_close);
        TextView phoneNum = (TextView) view.findViewById(R.id.dialog_call_phonenum);
        phoneNum.setText(phoneView.getText().toString());
        TextView cancel = (TextView) view.findViewById(R.id.dialog_call_cancle);
        TextView sure = (TextView) view.findViewById(R.id.dialog_call_sure);
        AlertDialog.Builder builder = new AlertDialog.Builder(SchoolDetailActivity.this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        //取消按钮
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The request code lets onRequestPermissionsResult recognise the answer if a
                // permission prompt is shown.
                new PhoneCaller(SchoolDetailActivity.this,
                        CALL_PERMISSION_REQUEST_CODE, phoneView.getText().toString())
                        .checkPermissionAndCall();
            }
        });
    }

    /**
     * For the call request, dials only if the first result is granted; an empty grantResults
     * array, which Android sends when the request is interrupted, counts as refusal. Other request
     * codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case CALL_PERMISSION_REQUEST_CODE:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The number is read again from phoneView, so it is whatever the school data
                    // put there.
                    new PhoneCaller(this, phoneView.getText().toString()).call();
                } else {
                    Toast.makeText(this, "您取消了应用拨打电话的权限", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Dispatches taps by view id; ids not listed match no case and do nothing.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.detail_iv_school:
                // Image taps before requestSchoolInfo succeeds are ignored, since imgtotal is not
                // yet known.
                if (driverDetail == null) {
                    break;
                }
                if ("0".equals(driverDetail.getImgtotal())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("提示");
                    builder.setMessage("暂无驾校照片");
                    // The positive button's listener is empty; pressing it just closes the dialog.
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();
                } else {
                    showSchoolImages();
                }
                break;
            case R.id.tv_back:
                this.finish();
                break;
            case R.id.detail_btn_call:
                showCallDialog();
                break;
            case R.id.detail_btn_baoming2:
                // Without stuConf the user goes straight to payment; with it, requestExamineInfo
                // lets the server decide the next screen.
                if (!stuConf) {
                    SelectPayMethodActivity.start(this, driverId);
                } else {
                    requestExamineInfo();
                }
                break;
        }
    }

    private void showSchoolImages() {
        // SchoolImageDialog receives the school id and loads the photos itself.
        new SchoolImageDialog(this, driverId).showDialog();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity Context such as the application. The
     * diverId extra key must match the one initViews reads.
     */
    public static void start(Context context, String driverId) {
        Intent starter = new Intent(context, SchoolDetailActivity.class);
        starter.putExtra("diverId", driverId);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }
}
