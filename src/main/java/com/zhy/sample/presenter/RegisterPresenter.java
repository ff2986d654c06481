package com.zhy.sample.presenter;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import b.b.f.f_2;

import com.zhy.sample.MyApplication;
import com.zhy.sample.utils.IdCardValidator;
import com.zhy.sample.utils.JsonParser;
import com.zhy.sample.utils.JsonUtils;
import com.zhy.sample.view.RegisterView;

public class RegisterPresenter {
    private RegisterView view;
    private b.b.b.a_2.c request;
    private final String successCode = "200", altCode = "2001";
    private boolean finished;
    // Receives the remaining seconds of the resend countdown
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what > 0)
                view.setSendButtonText("" + msg.what);
            else {
                view.setSendButtonText("重新发送");
                view.enableSendButton();
            }
        }
    };
    public RegisterPresenter(RegisterView view){
        this.view = view;
    }

    public void sendCode(){
        final String phone = view.getPhone();
        if(IdCardValidator.isValidPhone(phone)) {
            f_2 requestParam = new f_2("http://api.driving.example/app.php/Login/reg_duanxin");
            requestParam.b("head", "android");
            requestParam.d("tel",view.getPhone());
            request = b.b.f_2.d().b(requestParam, new b.b.b.a_2.e<String>() {
                @Override
                public void a(String t) {
                    Log.e("TAG","获取验证码"+t);
                    if(JsonUtils.extractCode(t).equals(successCode)) {

                        view.showMessage(JsonUtils.extractMsg(t));
                        view.disableSendButton();
                        // Counts down from 60 seconds unless cancelled
                        new Thread(){
                            @Override
                            public void run() {
                                for (int time = 60; time >= 0 && !finished; time--) {
                                    handler.sendEmptyMessage(time);
                                    SystemClock.sleep(1000);
                                }
                            }
                        }.start();



                    }
                    else
                        view.showMessage(JsonUtils.extractMsg(t));

                }

                @Override
                public void a(Throwable ex, boolean isOnCallback) {
                    view.showMessage("网络请求出错"+ex.getMessage());
                }

                @Override
                public void a(b.b.b.a_2.d cex) {
                    view.showMessage("用户取消注册");
                }

                @Override
                public void a() {
                    view.hideLoading();

                }
            });
        }
        else
            view.showMessage("电话号码不合法");
    }
    public void register(){
        if(isInputValid()) {
            String phone = view.getPhone();
            String password1 = view.getPassword();
            final String password = b.b.b.b.g.a(password1);
            String mode = view.getMode();
            String code = view.getCode();
            f_2 requestParam = new f_2("http://api.driving.example/app.php/login/register");
            requestParam.b("head", "android");
            requestParam.d("tel",phone);
            requestParam.d("password", password);
            requestParam.d("mode", mode);
            requestParam.d("captcha", code);
            view.showLoading();
            request = b.b.f_2.d().b(requestParam, new b.b.b.a_2.e<String>() {
                @Override
                public void a(String t) {
                    Log.e("TAG", "注册" + t);
                    if (JsonUtils.extractCode(t).equals(successCode)) {
                        String type = MyApplication.loginType = JsonParser.extractDataField(t, "uid");
                        view.onRegisterSuccess(type);
                    } else {
                        view.showMessage(JsonUtils.extractMsg(t));
                    }
                }

                @Override
                public void a(Throwable ex, boolean isOnCallback) {
                    view.showMessage("网络请求出错");
                }

                @Override
                public void a(b.b.b.a_2.d cex) {
                    view.showMessage("用户取消注册");
                }

                @Override
                public void a() {
                    view.hideLoading();
                }
            });
        }
    }

    private boolean isInputValid(){
        boolean flag = false;
        String phone=view.getPhone();
        String password=view.getPassword();
        String confirmPass=view.getConfirmPassword();
        if(TextUtils.isEmpty(phone)){
            view.showMessage("电话号码为空");
        }else if(!IdCardValidator.isValidPhone(phone)){
            view.showMessage("电话号码不合法");
        }else if(!IdCardValidator.isValidPassword(password)){
            view.showMessage("密码由6到16位字母，数字组成。");
        }else if(TextUtils.isEmpty(password)){
            view.showMessage("密码为空");
        }else if(!password.equals(confirmPass)){
            view.showMessage("两次输入的密码不一致");
        }else if(!view.isAgreementChecked()){
            view.showMessage("请您同意用户协议");
        }else
            flag = true;
        return flag;
    }
    public void cancel(){
        view.setSendButtonText("重新发送");
        view.enableSendButton();
        finished = true;
        if(request!=null)
            request.b();
    }
}
