/*
 * Handles requesting an SMS verification code and registering an account. sendCode posts the phone
 * number; on code "200" it disables the send control and starts a thread that posts the remaining
 * seconds to the handler, which shows the count and re-enables the control at 0. register
 * validates the input, MD5-hashes the password, posts the form and stores the returned uid in
 * MyApplication. cancel resets the send control, sets finished to stop the countdown, and cancels
 * the latest request. request is shared, so only the most recent call can be cancelled.
 */
package com.zhy.sample.presenter;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

import com.zhy.sample.MyApplication;
import com.zhy.sample.utils.IdCardValidator;
import com.zhy.sample.utils.JsonParser;
import com.zhy.sample.utils.JsonUtils;
import com.zhy.sample.view.RegisterView;

public class RegisterPresenter {
    private RegisterView view;
    private Callback.Cancelable request;
    /**
     * A response whose code equals successCode is treated as success by both requests.
     */
    private final String successCode = "200", altCode = "2001";
    /**
     * Volatile so the countdown thread sees the write made by cancel. Only cancel assigns it, and
     * only to true.
     */
    private volatile boolean finished;
    // Receives the remaining seconds of the resend countdown
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what > 0)
                view.setSendCodeText("" + msg.what);
            else {
                view.setSendCodeText("重新发送");
                view.enableSendCode();
            }
        }
    };
    public RegisterPresenter(RegisterView view){
        this.view = view;
    }

    /**
     * Only the phone number is validated here. An invalid number shows a toast and sends nothing.
     */
    public void sendCode(){
        final String phone = view.getUserName();
        if(IdCardValidator.isValidPhone(phone)) {
            RequestParams requestParam = new RequestParams("https://api.driving.example/app.php/Login/reg_duanxin");
            requestParam.addHeader("head", "android");
            requestParam.addBodyParameter("tel",view.getUserName());
            request = x.http().post(requestParam, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String t) {
                    Log.e("TAG","获取验证码"+t);
                    if(JsonUtils.extractCode(t).equals(successCode)) {

                        view.showToast(JsonUtils.extractMsg(t));
                        view.disableSendCode();
                        // Counts down from 60 seconds unless cancelled
                        new Thread(){
                            @Override
                            public void run() {
                                // Sends 61 messages (60 down to 0) one second apart. If finished
                                // becomes true mid-count, the loop ends before 0 is sent, and
                                // cancel itself restores the control instead.
                                for (int time = 60; time >= 0 && !finished; time--) {
                                    handler.sendEmptyMessage(time);
                                    SystemClock.sleep(1000);
                                }
                            }
                        }.start();



                    }
                    else
                        view.showToast(JsonUtils.extractMsg(t));

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    view.showToast("网络请求出错"+ex.getMessage());
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    view.showToast("用户取消注册");
                }

                @Override
                public void onFinished() {
                    view.hideLoading();

                }
            });
        }
        else
            view.showToast("电话号码不合法");
    }
    public void register(){
        if(isInputValid()) {
            String phone = view.getUserName();
            final String password = MD5.md5(view.getInputPassword());
            String mode = view.getInviteCode();
            String code = view.getVerifyCode();
            RequestParams requestParam = new RequestParams("https://api.driving.example/app.php/login/register");
            requestParam.addHeader("head", "android");
            requestParam.addBodyParameter("tel",phone);
            requestParam.addBodyParameter("password", password);
            // The invite code is sent as mode and the verification code as captcha.
            requestParam.addBodyParameter("mode", mode);
            requestParam.addBodyParameter("captcha", code);
            view.showLoading();
            request = x.http().post(requestParam, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String t) {
                    Log.e("TAG", "注册" + t);
                    if (JsonUtils.extractCode(t).equals(successCode)) {
                        // The uid is taken from the response's data field and stored globally
                        // before the view is told.
                        String uid = MyApplication.uid = JsonParser.extractDataField(t, "uid");
                        view.onRegisterSuccess(uid);
                    } else {
                        view.showToast(JsonUtils.extractMsg(t));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    view.showToast("网络请求出错");
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    view.showToast("用户取消注册");
                }

                @Override
                public void onFinished() {
                    view.hideLoading();
                }
            });
        }
    }

    /**
     * Checks run in order and the first failure shows its toast. The confirmation is compared with
     * the raw typed password, and agreement to the user terms is checked last.
     */
    private boolean isInputValid(){
        boolean flag = false;
        String phone=view.getUserName();
        String password=view.getInputPassword();
        String confirmPass=view.getConfirmPassword();
        if(TextUtils.isEmpty(phone)){
            view.showToast("电话号码为空");
        }else if(!IdCardValidator.isValidPhone(phone)){
            view.showToast("电话号码不合法");
        }else if(TextUtils.isEmpty(password)){
            view.showToast("密码为空");
        }else if(!IdCardValidator.isValidPassword(password)){
            view.showToast("密码由6到16位字母，数字组成。");
        }else if(!password.equals(confirmPass)){
            view.showToast("两次输入的密码不一致");
        }else if(!view.isAgree()){
            view.showToast("请您同意用户协议");
        }else
            flag = true;
        return flag;
    }
    /**
     * Resets the send control immediately, because a countdown stopped by finished never posts its
     * final 0.
     */
    public void cancel(){
        view.setSendCodeText("重新发送");
        view.enableSendCode();
        finished = true;
        if(request!=null)
            request.cancel();
    }
}
