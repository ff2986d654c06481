/*
 * Registration screen that acts as the view for RegisterPresenter. Its clicks call the presenter,
 * which reads the form through the getters and reports back through the toast, loading, send-code
 * and success callbacks. On success the activity stores the login data, opens the main screen and
 * finishes. Leaving by back or the back-to-login link returns to LoginActivity, and onDestroy
 * cancels the presenter before dropping it.
 */
package com.zhy.sample.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zhy.autolayout.AutoLayoutActivity;
import com.zhy.sample.MainActivity;
import com.zhy.sample.R;
import com.zhy.sample.presenter.RegisterPresenter;
import com.zhy.sample.utils.LoadingDialog;
import com.zhy.sample.utils.StatusBarHelper;
import com.zhy.sample.view.RegisterView;

public class RegisterActivity extends AutoLayoutActivity implements View.OnClickListener,RegisterView {

    private EditText usernameEdit;
    private EditText verificationEdit;
    private EditText pwdEdit;
    private EditText pwdConfirmEdit;
    private EditText inviteEdit;
    private CheckBox agreeCheck;
    private TextView sendCodeView;
    private Button registerButton;
    private RegisterPresenter presenter;
    private TextView backLoginView;
    private LoadingDialog loadingDialog;

    private String phoneNum;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new StatusBarHelper(this).setStatusBarColor(R.color.focused);
        setContentView(R.layout.activity_register);
        initViews();


    }

    private void initViews() {

        presenter = new RegisterPresenter(this);
        usernameEdit = (EditText) findViewById(R.id.register_username);
        verificationEdit = (EditText) findViewById(R.id.register_verification_et);
        pwdEdit = (EditText) findViewById(R.id.register_pwd);
        inviteEdit =(EditText) findViewById(R.id.register_invite_et);
        pwdConfirmEdit = (EditText) findViewById(R.id.register_pwd_con);
        backLoginView=(TextView)findViewById(R.id.register_tv_backlogin);
        backLoginView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        backLoginView.getPaint().setAntiAlias(true);//抗锯齿
        TextView protocalView=(TextView)findViewById(R.id.register_tv_xieyi);
        protocalView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        protocalView.getPaint().setAntiAlias(true);//抗锯齿
        protocalView.setOnClickListener(this);
        agreeCheck = (CheckBox) findViewById(R.id.register_isAgree);
        // The loading indicator is a view in the layout, shown and hidden by its visibility.
        loadingDialog = (LoadingDialog) findViewById(R.id.register_loading);
        sendCodeView = (TextView) findViewById(R.id.tv_send_verification);
        registerButton = (Button) findViewById(R.id.btn_register);

        sendCodeView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        // The checkbox has no case in onClick, so its clicks reach default; only its checked
        // state, read through isAgree, matters.
        agreeCheck.setOnClickListener(this);
        backLoginView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Validation and network work are left to the presenter; this switch only forwards clicks
        // and handles navigation.
        switch (v.getId()) {
            case R.id.tv_send_verification:
                presenter.sendCode();
                break;
            case R.id.btn_register:
                presenter.register();
                break;
            case R.id.register_tv_xieyi:
                UserDealActivity.start(this);
                break;
            case R.id.register_tv_backlogin:
                // Stores false under "logined" before going to the login screen. commit writes
                // synchronously, so the value is saved before this activity finishes.
                getSharedPreferences("logined",MODE_PRIVATE).edit().putBoolean("logined",false).commit();
                Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public String getPhoneNum() {
        //返回手机号
        return phoneNum;
    }

    @Override
    public String getPassword() {
        //返回密码
        return password;
    }

    @Override
    public String getUserName() {
        // The getters trim surrounding whitespace, so " abc " reaches the presenter as "abc", and
        // an empty field gives "".
        return usernameEdit.getText().toString().trim();
    }

    @Override
    public String getVerifyCode() {
        return verificationEdit.getText().toString().trim();
    }

    @Override
    public String getInputPassword() {
        return pwdEdit.getText().toString().trim();
    }

    @Override
    public String getConfirmPassword() {
        return pwdConfirmEdit.getText().toString().trim();
    }

    @Override
    public String getInviteCode() {
        return inviteEdit.getText().toString().trim();
    }

    @Override
    public boolean isAgree() {
        return agreeCheck.isChecked();
    }

    @Override
    public void setSendCodeText(String msg) {
        //修改发送验证码按钮的提示文字
        sendCodeView.setText(msg);
    }

    @Override
    public void showToast(String msg) {
        //显示提示信息的Toast
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 隐藏登陆转圈圈
     */
    @Override
    public void hideLoading() {
        loadingDialog.setVisibility(View.GONE);
    }

    /**
     * 显示登陆转圈圈
     */
    @Override
    public void showLoading() {
        loadingDialog.setVisibility(View.VISIBLE);
    }

    /**
     * 允许点击发送验证码
     */
    @Override
    public void enableSendCode() {
        sendCodeView.setEnabled(true);


    }

    /**
     * 禁止点击发送验证码
     */
    @Override
    public void disableSendCode() {
        sendCodeView.setEnabled(false);
    }

    @Override
    public void onRegisterSuccess(String uid) {
        // Saved first so that "uid" is in the "login" preferences before MainActivity starts;
        // PhoneActivity reads the same key from the same file.
        saveLogin(uid);
        MainActivity.start(this);
        finish();
    }
    /**
     * Stores the username field as "phoneNum" and the trimmed password field as "password"; commit
     * writes synchronously.
     */
    private void saveLogin(String uid) {
        SharedPreferences.Editor editor = getSharedPreferences("login",MODE_PRIVATE)
                .edit().putString("phoneNum",getUserName())
                .putString("password",getInputPassword())
                .putString("uid",uid);
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        // Back always opens LoginActivity and finishes, instead of returning to whatever was below
        // in the stack.
        Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Called before the reference is dropped and before super.onDestroy, so the presenter is
        // told to stop while this view still exists.
        presenter.cancel();
        presenter = null;
        super.onDestroy();
    }
}
