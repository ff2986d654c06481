/*
 * Collects a student's name, phone, ID card number and student code and submits them for review
 * for one school, after showing the price and instalment figures passed in. start() puts the
 * school id and a serializable CouponAccoutn into the intent, and initViews reads both and fills
 * the price views, so the activity cannot open without that info extra. The submit button runs
 * validateInput, which stops at the first bad field with a toast; submitExamine then posts
 * everything and, on code 200, shows a dialog that can only close the activity. The pending
 * request is kept so onDestroy can cancel it.
 */
package com.zhy.sample.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import com.zhy.sample.BaseActivity;
import com.zhy.sample.R;
import com.zhy.sample.bean.CouponAccoutn;
import com.zhy.sample.utils.IdCardValidator;
import com.zhy.sample.utils.JsonUtils;
import com.zhy.sample.utils.LoadingDialog;
import com.zhy.sample.utils.StatusBarHelper;

public class SchoolExamineActivity extends BaseActivity {
    TextView enterMoneyNumView;
    TextView backView;
    TextView timeView;
    TextView currentView;
    EditText nameEdit;
    EditText telEdit;
    EditText cardEdit;
    EditText addressEdit;
    /**
     * name, tel, cardNumber and studentCode are set by validateInput from the edit texts and read
     * by submitExamine, so validation must run first.
     */
    String name;
    String tel;
    String cardNumber;
    /**
     * Taken from the edit text named addressEdit, which holds the student code on this screen.
     */
    String studentCode;

    boolean stuConf;
    String uid;
    private TextView titleView;
    private TextView priceView;

    private LoadingDialog loadingDialog;
    private String driverId;
    private CouponAccoutn couponAccount;
    private AlertDialog alertDialog;
    /**
     * Handle from the submit post, cancelled in onDestroy if it was started.
     */
    private Callback.Cancelable examineRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_examine);

        initViews();
    }

    /**
     * Back presses, outside taps and cancel are all disabled, so the only way out is 确定, which
     * finishes the activity.
     */
    private void showSubmittedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您的资料已上传，审核通过二十四小时内会有工作人员与您联系，请保持电话畅通。");
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Checks in a fixed order and shows a toast only for the first failure: name empty, phone
     * empty, phone format, card empty, card format, student code empty. A filled name with an
     * empty phone stops at the phone message even if the card is empty too. Returns true only when
     * every check passes; text is not trimmed, so a single space counts as filled.
     */
    public boolean validateInput() {
        boolean flag = false;
        name = nameEdit.getText().toString();
        tel = telEdit.getText().toString();
        cardNumber = cardEdit.getText().toString();
        studentCode = addressEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "姓名不能为空！", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(tel)) {
            Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_LONG).show();
        } else if (!IdCardValidator.isValidPhone(tel)) {
            Toast.makeText(this, "手机号格式不正确！", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(cardNumber)) {
            Toast.makeText(this, "身份证不能为空!", Toast.LENGTH_LONG).show();
        } else if (!IdCardValidator.isValidIdCard(cardNumber)) {
            Toast.makeText(this, "身份证格式不正确!", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(studentCode)) {
            Toast.makeText(this, "学号不能为空!", Toast.LENGTH_LONG).show();
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Posts the fields captured by the latest validateInput together with uid and the school id.
     */
    private void submitExamine() {
        RequestParams params = new RequestParams("https://www.school-app.example/app.php/index/examine_info");
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("sid", driverId);
        params.addBodyParameter("username", name);
        params.addBodyParameter("phone", tel);
        params.addBodyParameter("number", cardNumber);
        params.addBodyParameter("studentcode", studentCode);
        showLoading();

        examineRequest = x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // hideLoading runs here and again in onFinished; hiding twice has no further
                // effect.
                hideLoading();
                Log.e("TAG", s);
                // Only code 200 counts as accepted; any other code shows the server's message and
                // leaves the form open for another try.
                if ("200".equals(JsonUtils.extractCode(s))) {
                    showSubmittedDialog();
                } else {
                    Toast.makeText(SchoolExamineActivity.this, JsonUtils.extractMsg(s), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Toast.makeText(SchoolExamineActivity.this, "失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }

    private void initViews() {
        final Intent intent = getIntent();

        SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
        uid = preferences.getString("uid", "");
        stuConf = preferences.getBoolean("stu_conf", false);
        // Reads the driverId extra, the key start() writes.
        driverId = intent.getStringExtra("driverId");
        // This extra is required: the lines below call methods on couponAccount directly.
        couponAccount = (CouponAccoutn) intent.getSerializableExtra("info");

        new StatusBarHelper(this).setStatusBarColor(R.color.focused);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("资料审核");

        loadingDialog = (LoadingDialog) findViewById(R.id.pay_loading);
        priceView = (TextView) findViewById(R.id.select_pay_price);
        enterMoneyNumView = (TextView) findViewById(R.id.enter_money_num);
        backView = (TextView) findViewById(R.id.enter_money_num_back);
        timeView = (TextView) findViewById(R.id.enter_money_num_time);
        currentView = (TextView) findViewById(R.id.enter_money_num_current);
        nameEdit = (EditText) findViewById(R.id.commit_name);
        telEdit = (EditText) findViewById(R.id.commit_tel);
        cardEdit = (EditText) findViewById(R.id.commit_card);
        addressEdit = (EditText) findViewById(R.id.commit_address);
        String coupon = couponAccount.getHand();
        couponAccount.setCount(0);
        priceView.setText("￥" + couponAccount.getPrice());
        enterMoneyNumView.setText(couponAccount.getNum());
        SpannableStringBuilder style = new SpannableStringBuilder("每月" + couponAccount.getRefund() + "日（自动扣款）");
        // The last 6 characters, （自动扣款）, are grayed; with refund 15 the text is 每月15日（自动扣款） and
        // only the bracketed part is gray. EXCLUSIVE_INCLUSIVE extends the colour to text later
        // appended at the end.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray)), style.length() - 6, style.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        timeView.setText(style);
        // currentView shows the hand field and backView the money field, each prefixed with the
        // yuan sign.
        currentView.setText("￥" + coupon);
        backView.setText("￥" + couponAccount.getMoney());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    public void showLoading() {
        loadingDialog.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingDialog.setVisibility(View.GONE);
    }

    /**
     * Submit posts only when validateInput returns true, so each submission uses freshly read
     * field values.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                this.finish();
                break;
            case R.id.paymethod_btn_pay:
                if (validateInput()) {
                    submitExamine();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The CouponAccoutn goes in as the info extra, which initViews reads back with
     * getSerializableExtra; NEW_TASK allows a non-activity Context.
     */
    public static void start(Context context, String driverId, CouponAccoutn couponAccount) {
        Intent intent = new Intent(context, SchoolExamineActivity.class);
        intent.putExtra("driverId", driverId);
        intent.putExtra("info", couponAccount);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Cancels the submit post if one was started, so a late response is not handled for a
        // closed screen.
        if (examineRequest != null) {
            examineRequest.cancel();
        }
        super.onDestroy();
    }
}
