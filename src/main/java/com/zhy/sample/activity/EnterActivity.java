/*
 * Collects a user's sign-up details for an enrollment order identified by the "sid" and "oid"
 * extras, and shows the fee breakdown fetched from the server. The "login" preferences decide
 * whether the extra student fields are shown, and the "userInfo" preferences prefill the form with
 * the last submitted values. The fee request sets the price that submit requires. A submit first
 * runs validateInput, which copies every input into fields, then saves those fields and posts
 * them. The gender and enrollment-year dialogs share one dialog field, and the click handlers
 * dismiss whichever dialog was created last.
 */
package com.zhy.sample.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import com.zhy.autolayout.AutoLayoutActivity;
import com.zhy.sample.R;
import com.zhy.sample.utils.DateUtils;
import com.zhy.sample.utils.IdCardValidator;
import com.zhy.sample.utils.JsonParser;
import com.zhy.sample.utils.JsonUtils;
import com.zhy.sample.utils.StatusBarHelper;

import java.util.Map;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class EnterActivity extends AutoLayoutActivity implements View.OnClickListener{

    /**
     * Inputs and labels bound in initViews; all of them must be assigned before loadFeeInfo's
     * callback or restoreInfo touch them.
     */
    private EditText nameEdit, telEdit, identityEdit,addressEdit, otherEdit;
    private EditText bankCardEdit, schoolEdit, majorEdit;
    private TextView titleText, paidMoneyText;
    private Button genderButton, yearButton;
    /**
     * Snapshot of the form taken by validateInput; submit and saveInfo read these rather than the
     * widgets. price is instead set by the fee response.
     */
    private String name,tel,identityCard,address,other,gender,price;
    private String signId,orderId;
    String bankCard,school,enrollYear,major,userId;
    TextView moneyNumText,backMoneyText,autoPayText,currentMoneyText;
    /**
     * Read from the "stu_conf" flag in the "login" preferences; it selects which fee fields are
     * filled and whether the student sections are shown.
     */
    boolean isStudent;
    LinearLayout studentInfoLayout,studentExtraLayout;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    /**
     * Editor for the "userInfo" preferences, created in restoreInfo; saveInfo depends on it
     * existing.
     */
    private SharedPreferences.Editor prefsEditor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commit_enter);
        // isStudent and userId are read before initViews so that initViews can already show or
        // hide the student layouts by this flag.
        SharedPreferences prefs = getSharedPreferences("login",MODE_PRIVATE);
        isStudent =  prefs.getBoolean("stu_conf",false);
        userId = prefs.getString("uid","");
        initViews();
        loadFeeInfo();
        genderButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Opens the dialog on press-down only, and returning false lets the button still
                // handle the touch normally.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    showGenderDialog();
                }
                return false;
            }
        });
        yearButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    // current year followed by the four years before it
                    int currentYear = DateUtils.getCurrentYear();
                    // The loop is a countdown: for a current year Y the array becomes Y, Y-1, Y-2,
                    // Y-3, Y-4, because start begins at Y-1 and is post-decremented for each later
                    // slot.
                    String years[] = new String[5];
                    int start = currentYear - 1;
                    for(int i = 0; i < 5; i ++){
                        if(i == 0){
                            years[i] = currentYear + "";
                            continue;
                        }
                        years[i] = start-- + "";
                    }
                    showYearDialog(years);
                }
                return false;
            }
        });
    }

    /**
     * Posts signId to the sign endpoint and fills the fee labels from the reply; only a reply
     * whose code is "200" sets price, so submit stays blocked until this succeeds.
     */
    private void loadFeeInfo() {
        RequestParams params = new RequestParams("https://www.app-server.example/app.php/index/sign");
        params.addBodyParameter("id",signId);
        Log.e("TAG", "费用：");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("TAG", s);
                if (JsonUtils.extractCode(s).equals("200")) {
                    Map<String, String> map = JsonParser.parseOrderPriceWithPrice(s);
                    String  num = map.get("num");
                    String money = map.get("money");
                    String refund = map.get("refund");
                    String hand = map.get("hand");
                    // Students are shown the "hand" amount as the paid value and "bz_price" as the
                    // fee; everyone else is shown "price" as already paid. The chosen value is
                    // what submit later sends as price.
                    if(isStudent){
                       price= map.get("bz_price");
                        currentMoneyText.setText("￥"+hand+" （已支付）");
                        paidMoneyText.setText("￥"+price);
                    }
                    else {
                        price=map.get("price");
                        paidMoneyText.setText("￥"+price+" （已支付）");
                    }
                    moneyNumText.setText(num);
                    backMoneyText.setText("￥"+money);
                    // For refund "15" the text is "每月15日（自动扣款）"; the last six characters are the
                    // full-width parenthesised suffix, so only that part is drawn gray.
                    SpannableStringBuilder builder = new SpannableStringBuilder("每月"+refund+"日（自动扣款）");
                    ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.gray));
                    builder.setSpan(span,builder.length()-6,builder.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    autoPayText.setText(builder);
                } else {
                    Toast.makeText(EnterActivity.this, JsonUtils.extractMsg(s), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors only show a toast, leaving price null so a later submit is
                // refused.
                Toast.makeText(EnterActivity.this, ex.getMessage()+"失败", Toast.LENGTH_LONG).show();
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
     * The intent extras are read here, and this runs before loadFeeInfo, so signId is already set
     * when the fee request is built.
     */
    private void initViews() {
        signId = getIntent().getStringExtra("sid");
        orderId = getIntent().getStringExtra("oid");
        new StatusBarHelper(this).setStatusBarColor(R.color.focused);
        genderButton = (Button) findViewById(R.id.change_gender);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("报名资料");
        nameEdit = (EditText) findViewById(R.id.commit_name);
        telEdit = (EditText) findViewById(R.id.commit_tel);
        identityEdit = (EditText) findViewById(R.id.commit_card);
        addressEdit = (EditText) findViewById(R.id.commit_address);
        otherEdit = (EditText) findViewById(R.id.commit_other);
        bankCardEdit = (EditText) findViewById(R.id.commit_bank_card);
        schoolEdit = (EditText) findViewById(R.id.commit_school);
        majorEdit = (EditText) findViewById(R.id.commit_school_major);
        yearButton = (Button) findViewById(R.id.change_school_year);
        paidMoneyText = (TextView) findViewById(R.id.enter_money);
        studentInfoLayout = (LinearLayout) findViewById(R.id.ll1);
        studentExtraLayout = (LinearLayout) findViewById(R.id.ll2);
        moneyNumText = (TextView) findViewById(R.id.enter_money_num);
        backMoneyText = (TextView) findViewById(R.id.enter_money_num_back);
        autoPayText = (TextView) findViewById(R.id.enter_money_num_time);
        currentMoneyText = (TextView) findViewById(R.id.enter_money_num_current);
        // The student sections are only ever made visible here; submit and validateInput then test
        // studentInfoLayout's visibility instead of isStudent.
        if(isStudent){
            studentInfoLayout.setVisibility(View.VISIBLE);
            studentExtraLayout.setVisibility(View.VISIBLE);
        }
        // Must run after every field has been bound, since it writes saved values into them and
        // creates prefsEditor.
        restoreInfo();
    }

    /**
     * Dispatches clicks by view id: back, submit, and the gender choices in the gender dialog. The
     * gender cases dismiss the shared dialog, so they rely on showGenderDialog having created it.
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.id_btn_commit:
                submit();
                break;
            case R.id.tv_man:
            case R.id.tv_sex_man:
                genderButton.setText("男");
                dialog.dismiss();
                break;
            case R.id.tv_men:
            case R.id.tv_sex_men:
                genderButton.setText("女");
                dialog.dismiss();
                break;
            default:

        }
    }

    /**
     * Guards on price, then validates. validateInput both checks the form and fills the fields, so
     * it has to run before saveInfo and before the request body is built.
     */
    private void submit() {
        if (price == null) {
            Toast.makeText(EnterActivity.this, "报名费用未获取，请稍后重试！", Toast.LENGTH_LONG).show();
            return;
        }
        if (validateInput()) {
            saveInfo();
            RequestParams params = new RequestParams("https://www.app-server.example/app.php/index/submit_sign_up");
            params.addBodyParameter("name", name);
            params.addBodyParameter("tel", tel);
            params.addBodyParameter("number",identityCard);
            params.addBodyParameter("oid", orderId);
            // Gender is sent as "1" for "男" and "0" for "女"; any other button text adds no sex
            // parameter at all.
            if(gender.equals("男")){
                params.addBodyParameter("sex",Integer.toString(1));
            }
            else if(gender.equals("女")){
                params.addBodyParameter("sex",Integer.toString(0));
            }
            params.addBodyParameter("address", address);
            params.addBodyParameter("other", other);
            params.addBodyParameter("sid", signId);
            params.addBodyParameter("uid", userId);
            params.addBodyParameter("price",price);
            // Student submissions add the bank card, school, major and enrollment year with status
            // "1"; other submissions send status "2" only.
            if(studentInfoLayout.getVisibility() == View.VISIBLE){
                params.addBodyParameter("card", bankCard);
                params.addBodyParameter("school", school);
                params.addBodyParameter("major", major);
                params.addBodyParameter("enter", enrollYear);
                params.addBodyParameter("status", "1");
            }else{
                params.addBodyParameter("status","2");
            }
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    Map<String, String> map = JsonParser.parseOrderPrice(s);
                    Log.e("TAG", s);
                    Log.e("TAG", map.get("msg"));
                    // A "200" code closes the screen; any other code keeps the form open so the
                    // user can retry.
                    if(map.get("code").equals("200")) {
                        Toast.makeText(EnterActivity.this, "成功", Toast.LENGTH_LONG).show();
                        finish();
                    }
                    else{
                        Toast.makeText(EnterActivity.this, "失败", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(EnterActivity.this, ex.getMessage()+"失败", Toast.LENGTH_LONG).show();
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

    }
    /**
     * Clears every key first, so the "userInfo" file holds only the latest submission. commit
     * writes synchronously before the request is sent. Student fields are saved even when their
     * section is hidden.
     */
    private void saveInfo(){
        prefsEditor.clear();
        prefsEditor.putString("name",name);
        prefsEditor.putString("tel",tel);
        prefsEditor.putString("identity",identityCard);
        prefsEditor.putString("sex",gender);
        prefsEditor.putString("address",address);
        prefsEditor.putString("other",other);
        prefsEditor.putString("card",bankCard);
        prefsEditor.putString("school",school);
        prefsEditor.putString("major",major);
        prefsEditor.putString("enter",enrollYear);
        prefsEditor.commit();
    }
    /**
     * Prefills each input from "userInfo". "0" is the lookup default, so a missing key leaves the
     * widget untouched; a stored value that is exactly "0" is also treated as absent.
     */
    private void restoreInfo(){
        SharedPreferences prefs = getSharedPreferences("userInfo",MODE_PRIVATE);
        prefsEditor = prefs.edit();
        if(!"0".equals(prefs.getString("name","0"))){
            nameEdit.setText(prefs.getString("name","0"));
        }
        if(!"0".equals(prefs.getString("tel","0"))){
            telEdit.setText(prefs.getString("tel","0"));
        }
        if(!"0".equals(prefs.getString("identity","0"))){
            identityEdit.setText(prefs.getString("identity","0"));
        }
        if(!"0".equals(prefs.getString("sex","0"))){
            genderButton.setText(prefs.getString("sex","0"));
        }
        if(!"0".equals(prefs.getString("address","0"))){
            addressEdit.setText(prefs.getString("address","0"));
        }
        if(!"0".equals(prefs.getString("other","0"))){
            otherEdit.setText(prefs.getString("other","0"));
        }
        if(!"0".equals(prefs.getString("card","0"))){
            bankCardEdit.setText(prefs.getString("card","0"));
        }
        if(!"0".equals(prefs.getString("school","0"))){
            schoolEdit.setText(prefs.getString("school","0"));
        }
        if(!"0".equals(prefs.getString("major","0"))){
            majorEdit.setText(prefs.getString("major","0"));
        }
        if(!"0".equals(prefs.getString("enter","0"))){
            yearButton.setText(prefs.getString("enter","0"));
        }

    }
    /**
     * Checks fields in a fixed order (name, phone presence and format, ID card presence and
     * format, gender, the student fields when shown, then address) and toasts only the first
     * failure. It returns true only when every check passes, and reads all widgets first so the
     * fields are set even on failure.
     */
    public boolean validateInput() {
        boolean valid = false;
        gender = genderButton.getText().toString();
        name = nameEdit.getText().toString();
        tel = telEdit.getText().toString();
        identityCard = identityEdit.getText().toString();
        address = addressEdit.getText().toString();
        other = otherEdit.getText().toString();
        bankCard = bankCardEdit.getText().toString();
        school = schoolEdit.getText().toString();
        major = majorEdit.getText().toString();
        enrollYear = yearButton.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(EnterActivity.this, "姓名不能为空！", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(tel)) {
            Toast.makeText(EnterActivity.this, "手机号不能为空！", Toast.LENGTH_LONG).show();
        } else if (!IdCardValidator.isValidPhone(tel)) {
            Toast.makeText(EnterActivity.this, "手机号格式不正确！", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(identityCard)) {
            Toast.makeText(EnterActivity.this, "身份证不能为空!", Toast.LENGTH_LONG).show();
        } else if(!IdCardValidator.isValidIdCard(identityCard)){
            Toast.makeText(EnterActivity.this, "身份证格式不正确!", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(gender)) {
            Toast.makeText(EnterActivity.this, "性别不能为空!", Toast.LENGTH_LONG).show();
        } else {
            if (studentInfoLayout.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(bankCard)) {
                    Toast.makeText(EnterActivity.this, "银行卡号不能为空!", Toast.LENGTH_LONG).show();
                    return valid;
                }
                if (TextUtils.isEmpty(school)) {
                    Toast.makeText(EnterActivity.this, "学校不能为空!", Toast.LENGTH_LONG).show();
                    return valid;
                }
                if (TextUtils.isEmpty(major)) {
                    Toast.makeText(EnterActivity.this, "专业不能为空!", Toast.LENGTH_LONG).show();
                    return valid;
                }
                if (TextUtils.isEmpty(enrollYear)) {
                    Toast.makeText(EnterActivity.this, "请选择入学年份!", Toast.LENGTH_LONG).show();
                    return valid;
                }
            }
            if (TextUtils.isEmpty(address)) {
                Toast.makeText(EnterActivity.this, "地址不能为空!", Toast.LENGTH_LONG).show();
            } else {
                valid = true;
            }
        }
        return valid;
    }
    /**
     * Each call builds a new dialog and replaces the shared dialog field; the inflated layout's
     * choices reach click or onClick, which dismiss it.
     */
    private void showGenderDialog(){
        dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.update_sex_dialog,null);
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }
    /**
     * The wheel shows the given years and preselects index 3, which for the array built above is
     * three years before the current one. OK writes the selected entry onto yearButton; cancel
     * only dismisses.
     */
    private void showYearDialog(final String [] years){
        dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_select_age,null);
        final WheelView wheelView = (WheelView) dialogView.findViewById(R.id.wheel_view_wv);
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(this, years);
        wheelView.setViewAdapter(adapter);
        wheelView.setDrawShadows(false);
        wheelView.setCurrentItem(3);
        wheelView.setShadowColor(-1,-1,-1);
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        TextView cancle = (TextView) dialogView.findViewById(R.id.select_age_cancle);
        TextView ok = (TextView) dialogView.findViewById(R.id.select_age_ok);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yearButton.setText(years[wheelView.getCurrentItem()]);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Handles the listener interface with another pair of gender choices: one id sets "男", the
     * other "女", and both dismiss the shared dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.servicelist_dialog_cancel_tv:
                genderButton.setText("男");
                dialog.dismiss();
                break;
            case R.id.servicelist_dialog_verify_tv:
                genderButton.setText("女");
                dialog.dismiss();
                break;
            default:

        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-Activity context.
     */
    public static void launch(Context context, String orderId,String signId) {
        Intent intent = new Intent(context, EnterActivity.class);
        intent.putExtra("oid", orderId);
        intent.putExtra("sid", signId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
