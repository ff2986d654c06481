/*
 * Login screen that hands the login request to LoginPresenter and receives the outcome through the
 * LoginView callbacks. The getters supply the trimmed phone and password. On success those values
 * and the returned uid go into the "login" preferences, which MainActivity reads, and
 * setLoginState stores the stu_conf flag there. The presenter follows the activity's resume and
 * pause and is cancelled on destroy.
 */
package com.zhy.sample.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zhy.autolayout.AutoLayoutActivity;
import com.zhy.sample.MainActivity;
import com.zhy.sample.R;
import com.zhy.sample.presenter.LoginPresenter;
import com.zhy.sample.utils.LoadingDialog;
import com.zhy.sample.utils.StatusBarHelper;
import com.zhy.sample.view.LoginView;

/**
 * 登录界面
 */
public class LoginActivity extends AutoLayoutActivity implements LoginView {

    private EditText phoneEdit;
    private EditText passwordEdit;
    private LoadingDialog loadingDialog;
    private LoginPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new StatusBarHelper(this).setStatusBarColor(R.color.focused);
        setContentView(R.layout.activity_login);
        // The presenter exists before the fields are looked up, but the lookups finish within
        // onCreate, before onResume can forward to it.
        presenter = new LoginPresenter(this);
        phoneEdit = (EditText) findViewById(R.id.login_et_phone);
        passwordEdit = (EditText) findViewById(R.id.login_et_password);
        loadingDialog = (LoadingDialog) findViewById(R.id.login_loading);
    }

    public void click(View v) {
        switch (v.getId()) {
            case R.id.login_btn_login:
                presenter.login();
                break;
            case R.id.login_tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                // The register and forget-password screens replace this one; finishing here means
                // Back from them does not return to login.
                finish();
                break;
            case R.id.login_tv_forget:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public String getPhone() {
        // Trimmed so stray spaces are neither sent nor saved, since onLoginSuccess stores what
        // these getters return.
        return phoneEdit.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return passwordEdit.getText().toString().trim();
    }

    @Override
    public void showLoading() {
        loadingDialog.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingDialog.setVisibility(View.GONE);
    }

    /** 填入保存的手机号和密码 */
    @Override
    public void resume() {
        // Empty strings when nothing has been saved, so the fields start blank on first use.
        SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
        phoneEdit.setText(preferences.getString("phoneNum", ""));
        passwordEdit.setText(preferences.getString("password", ""));
    }

    @Override
    public void pause() {
    }

    @Override
    public void setLoginState(String state) {
        // Only the exact string "1" stores true; null or any other value stores false. commit
        // writes synchronously, so a screen started afterwards reads the new value.
        getSharedPreferences("login", MODE_PRIVATE).edit().putBoolean("stu_conf", "1".equals(state)).commit();
    }

    @Override
    public void onLoginSuccess(String uid) {
        // Written with a synchronous commit before MainActivity starts, so its onCreate finds the
        // new uid.
        getSharedPreferences("login", MODE_PRIVATE).edit()
                .putString("phoneNum", getPhone())
                .putString("password", getPassword())
                .putString("uid", uid)
                .commit();
        MainActivity.start(this);
        finish();
    }

    @Override
    public void onLoginFailed() {
    }

    @Override
    public void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        // The presenter is cancelled before the activity's own teardown.
        presenter.cancel();
        super.onDestroy();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
