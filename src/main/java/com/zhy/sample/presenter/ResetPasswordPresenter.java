package com.zhy.sample.presenter;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import b.b.f.f_2;

import com.zhy.sample.utils.IdCardValidator;
import com.zhy.sample.utils.JsonUtils;
import com.zhy.sample.view.ResetPasswordView;

public class ResetPasswordPresenter {
    private ResetPasswordView view;
    private b.b.b.a_2.c request;
    private final String successCode = "200", altCode = "2001";
    private volatile boolean cancelled = false;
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
    public ResetPasswordPresenter(ResetPasswordView view){
        this.view = view;
    }
    public void sendCode(){
        final String phone = view.getPhone();
        if(IdCardValidator.isValidPhone(phone)) {
            f_2 requestParam = new f_2("https://api.driving.example/app.php/login/pwd_zh");
            requestParam.b("head", "android");
            requestParam.d("tel",view.getPhone());
            request = b.b.f_2.d().b(requestParam, new b.b.b.a_2.e<String>() {
                @Override
                public void a(String t) {
                    Log.e("TAG","获取验证码"+t);
                    Log.e("TAG","验证码onSuccess: msg:"+ JsonUtils.extractMsg(t));
                    if(JsonUtils.extractCode(t).equals(successCode)) {

                        view.showMessage(JsonUtils.extractMsg(t));
                        view.disableSendButton();
                        // Counts down from 60 seconds unless cancelled
                        new Thread(){
                            @Override
                            public void run() {
                                int time =60 ;
                                while (time>=0 && !cancelled){
                                    handler.sendEmptyMessage(time--);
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
    public void resetPassword() {
        if(isInputValid()){
            String phone = view.getPhone();
            String password1 = view.getPassword();
            final String password = b.b.b.b.g.a(password1);
            String code = view.getCode();
            f_2 requestParam = new f_2("https://api.driving.example/app.php/login/pwd_find");
            requestParam.b("head", "android");
            requestParam.d("tel",phone);
            requestParam.d("password", password);
            requestParam.d("captcha", code);
            view.showLoading();
            request = b.b.f_2.d().b(requestParam, new b.b.b.a_2.e<String>() {
                @Override
                public void a(String t) {
                    android.util.Log.e("TAG", t);
                    if (JsonUtils.extractCode(t).equals(successCode)) {
                        view.onRegisterSuccess();
                    } else {
                        view.showMessage(JsonUtils.extractMsg(t));
                    }
                }

                @Override
                public void a(Throwable ex, boolean isOnCallback) {
                    view.showMessage("网络请求失败");
                }

                @Override
                public void a(b.b.b.a_2.d cex) {
                    view.showMessage("用户取消找操作");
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
        String code=view.getCode();
        String password=view.getPassword();
        if(TextUtils.isEmpty(phone)){
            view.showMessage("电话号码为空");
        }else if(!IdCardValidator.isValidPhone(phone)){
            view.showMessage("电话号码不合法");
        }else if(TextUtils.isEmpty(code)){
            view.showMessage("验证码为空");
        }else if(TextUtils.isEmpty(password)){
            view.showMessage("密码为空");
        }else if(!IdCardValidator.isValidPassword(password)){
            view.showMessage("密码不合法");
        }else
            flag = true;
        return flag;
    }
    public void cancel(){
        view.setSendButtonText("重新发送");
        view.enableSendButton();
        cancelled = true;
        if(request!=null)
            request.b();
    }
}
