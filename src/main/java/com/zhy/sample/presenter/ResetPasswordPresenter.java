/*
 * Handles requesting a password-reset code and submitting a new password. sendCode posts the phone
 * number; on code "200" it disables the send button and starts a thread that posts the remaining
 * seconds to the handler, which shows the count and re-enables the button at 0. resetPassword
 * validates phone, code and password, MD5-hashes the password and posts all three. cancel resets
 * the button, sets cancelled to stop the countdown, and cancels whichever request was started
 * last, since both share the request field.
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

import com.zhy.sample.utils.IdCardValidator;
import com.zhy.sample.utils.JsonUtils;
import com.zhy.sample.view.ResetPasswordView;

public class ResetPasswordPresenter {
    private ResetPasswordView view;
    private Callback.Cancelable request;
    /**
     * A response whose code equals successCode counts as success for both requests.
     */
    private final String successCode = "200", altCode = "2001";
    /**
     * Volatile so the countdown thread sees cancel's write. Only cancel assigns it, and only to
     * true.
     */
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
    /**
     * Only the phone number is checked before sending. An invalid number shows a message and no
     * request is made.
     */
    public void sendCode(){
        final String phone = view.getPhone();
        if(IdCardValidator.isValidPhone(phone)) {
            RequestParams requestParam = new RequestParams("https://api.driving.example/app.php/login/pwd_zh");
            requestParam.addHeader("head", "android");
            requestParam.addBodyParameter("tel",view.getPhone());
            request = x.http().post(requestParam, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String t) {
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
                                    // The post-decrement sends the current value first, so the
                                    // messages run 60, 59, … 0, one per second, unless cancelled
                                    // stops the loop.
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
                public void onError(Throwable ex, boolean isOnCallback) {
                    view.showMessage("网络请求出错"+ex.getMessage());
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    view.showMessage("用户取消注册");
                }

                @Override
                public void onFinished() {
                    view.hideLoading();

                }
            });
        }
        else
            view.showMessage("电话号码不合法");
    }
    /**
     * Nothing is sent when validation fails. On success the view's onRegisterSuccess is called,
     * and on any other code the server message is shown.
     */
    public void resetPassword() {
        if(isInputValid()){
            String phone = view.getPhone();
            final String password = MD5.md5(view.getPassword());
            String code = view.getCode();
            RequestParams requestParam = new RequestParams("https://api.driving.example/app.php/login/pwd_find");
            requestParam.addHeader("head", "android");
            requestParam.addBodyParameter("tel",phone);
            requestParam.addBodyParameter("password", password);
            // The password is sent as its MD5 hash, and the code is sent as captcha.
            requestParam.addBodyParameter("captcha", code);
            view.showLoading();
            request = x.http().post(requestParam, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String t) {
                    Log.e("TAG", t);
                    if (JsonUtils.extractCode(t).equals(successCode)) {
                        view.onRegisterSuccess();
                    } else {
                        view.showMessage(JsonUtils.extractMsg(t));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    view.showMessage("网络请求失败");
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    view.showMessage("用户取消找操作");
                }

                @Override
                public void onFinished() {
                    view.hideLoading();
                }
            });
        }
    }

    /**
     * Checks run in order (phone, code, password) and the first failure shows its message. There
     * is no confirmation check here.
     */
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
    /**
     * Resets the button directly, because a countdown stopped by cancelled never posts its final
     * 0.
     */
    public void cancel(){
        view.setSendButtonText("重新发送");
        view.enableSendButton();
        cancelled = true;
        if(request!=null)
            request.cancel();
    }
}
