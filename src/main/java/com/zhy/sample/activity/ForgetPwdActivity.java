/*
 * Password-recovery screen acting as the view half of a view–presenter pair. Clicks on send-code
 * and reset are forwarded to ResetPasswordPresenter, which reads the phone, code and password
 * through the getters and drives the button, loading and message callbacks. A successful reset
 * removes the stored password and returns to login. Leaving through back or the back label also
 * goes to login, and onDestroy cancels the presenter.
 */
package com.zhy.sample.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zhy.autolayout.AutoLayoutActivity;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.sample.R;
import com.zhy.sample.presenter.ResetPasswordPresenter;
import com.zhy.sample.utils.EditHintStyler;
import com.zhy.sample.utils.LoadingDialog;
import com.zhy.sample.utils.StatusBarHelper;
import com.zhy.sample.view.ResetPasswordView;

public class ForgetPwdActivity extends AutoLayoutActivity implements ResetPasswordView {

    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private EditText passwordEdit;
    private TextView backText;
    private TextView titleText;
    private TextView sendCodeText;
    private TextView registerText;
    private String verifyToken;
    private String sessionKey;
    private LoadingDialog loadingDialog;
    private ResetPasswordPresenter presenter;
    private AlertDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        new StatusBarHelper(this).setStatusBarColor(R.color.focused);
        initViews();
    }

    private void initViews() {
        // The presenter is created first because the click listeners set up below call into it.
        presenter = new ResetPasswordPresenter(this);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("找回密码");
        // The shared header's left, right and back areas are made non-clickable; navigation back
        // is handled by backText and onBackPressed.
        AutoLinearLayout layoutLeft = (AutoLinearLayout) findViewById(R.id.tv_show_driver);
        layoutLeft.setClickable(false);
        AutoRelativeLayout layoutRight = (AutoRelativeLayout) findViewById(R.id.tv_more);
        layoutRight.setClickable(false);
        AutoLinearLayout layoutBack = (AutoLinearLayout) findViewById(R.id.tv_back);
        layoutBack.setClickable(false);
        backText = (TextView) findViewById(R.id.iv_back);
        phoneEdit = (EditText) findViewById(R.id.forget_et_phonenum);
        verifyCodeEdit = (EditText)findViewById(R.id.forget_et_verifycode);
        passwordEdit = (EditText) findViewById(R.id.forget_et_password);
        EditHintStyler.styleHint(this, phoneEdit);
        EditHintStyler.styleHint(this, verifyCodeEdit);
        EditHintStyler.styleHint(this, passwordEdit);
        loadingDialog = (LoadingDialog) findViewById(R.id.forgetpwd_loading);
        sendCodeText = (TextView) findViewById(R.id.tv_send_verification);
        registerText = (TextView)findViewById(R.id.btn_register);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.start(ForgetPwdActivity.this);
                finish();
            }
        });
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.resetPassword();
            }
        });
        sendCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.sendCode();
            }
        });
    }
    @Override
    public String getPhone() {
        // Phone, code and password are trimmed, so surrounding spaces never reach the presenter.
        return phoneEdit.getText().toString().trim();
    }

    @Override
    public String getVerifyToken() {
        return verifyToken;
    }

    @Override
    public String getSessionKey() {
        return sessionKey;
    }

    @Override
    public String getCode() {
        return verifyCodeEdit.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return passwordEdit.getText().toString().trim();
    }

    @Override
    public void setSendButtonText(String text) {
        sendCodeText.setText(text);
    }

    @Override
    public void enableSendButton() {
        sendCodeText.setEnabled(true);
    }

    @Override
    public void disableSendButton() {
        sendCodeText.setEnabled(false);
    }

    /**
     * Loading is shown by toggling an in-layout view between VISIBLE and GONE rather than by
     * opening a dialog.
     */
    @Override
    public void showLoading() {
        loadingDialog.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingDialog.setVisibility(View.GONE);
    }

    @Override
    public void onRegisterSuccess() {
        // Removes only the "password" key from the "login" preferences before sending the user to
        // log in with the new one.
        getSharedPreferences("login",MODE_PRIVATE).edit().remove("password").commit();//清除之前旧密码
        LoginActivity.start(this);//登陆
        finish();
    }

    @Override
    public void showMessage(String error) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels the presenter before dropping the reference, so its pending work can end before
        // the screen is gone.
        presenter.cancel();
        presenter = null;
        super.onDestroy();
    }
}
