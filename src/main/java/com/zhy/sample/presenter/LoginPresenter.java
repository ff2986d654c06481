/*
 * Runs phone/password login and third-party login against remote endpoints and reports results
 * through a LoginView. login validates the input with isInputValid, MD5-hashes the password, posts
 * it, and on response code "200" parses the data into LoginSucess, stores the uid in
 * MyApplication.uid and notifies the view. thirdPartyLogin forwards fields from a map and toggles
 * loading partly through the handler. cancel aborts whichever of the two stored request handles
 * exist.
 */
package com.zhy.sample.presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

import com.zhy.sample.MyApplication;
import com.zhy.sample.bean.LoginSucess;
import com.zhy.sample.utils.IdCardValidator;
import com.zhy.sample.utils.JsonUtils;
import com.zhy.sample.view.LoginView;

import java.util.Map;

public class LoginPresenter {
    private LoginView view;
    /**
     * Separate handles let cancel abort both a password login and a third-party login.
     */
    private Callback.Cancelable loginRequest,thirdLoginRequest;
    /**
     * Overwritten by every successful login of either kind.
     */
    private LoginSucess loginResult;
    // 1 shows the loading indicator, 2 hides it
    private Handler handler  = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    view.showLoading();
                    break;
                case 2:
                    view.hideLoading();
                    break;
            }
        }
    };

    public LoginPresenter(LoginView view){
        this.view = view;
    }

    public void onResume(){
        view.resume();
    }

    public void onPause(){
        view.pause();
    }
    /**
     * Nothing is sent when validation fails, because isInputValid has already shown the reason.
     */
    public void login(){
        if(isInputValid()){
            // The request body carries the MD5 hash of the password, not the typed text.
            String password = MD5.md5(view.getPassword());
            RequestParams requestParam = new RequestParams("https://api.driving.example/app.php/Login/login");
            requestParam.addHeader("head","android");
            requestParam.addBodyParameter("tel",view.getPhone());
            requestParam.addBodyParameter("password", password);
            view.showLoading();
            loginRequest = x.http().post(requestParam, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String t) {
                    Log.e("TAG","登录啦啦啦啦"+t);
                    if(JsonUtils.extractCode(t).equals("200")){
                        String data = JsonUtils.extractData(t);
                        loginResult = JsonUtils.fromJson(data, LoginSucess.class);
                        view.setLoginState(loginResult.getState());
                        // A chained assignment stores the uid globally and passes the same value
                        // to the view.
                        String uid= MyApplication.uid = loginResult.getUid();
                        // Only the password path resets loginPlatform to null. The third-party
                        // path leaves it unchanged.
                        MyApplication.loginPlatform = null;
                        view.onLoginSuccess(uid);

                        Log.e("TAG","登陆成功"+data);
                    }else{
                        view.showMessage(JsonUtils.extractMsg(t));
                        // Only this path reports onLoginFailed. The third-party path only shows
                        // the message.
                        view.onLoginFailed();
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    view.showMessage("网络请求失败"+ex.getMessage());
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    view.showMessage("用户取消登录");
                }

                @Override
                public void onFinished() {
                    view.hideLoading();
                }
            });
        }
    }
    /**
     * Reads the keys tel, only, name, sex, user_img, age, industry and autograph. A missing key
     * yields null from Map.get. No input validation is done before posting.
     */
    public void thirdPartyLogin(Map<String, String> loginInfo){
        RequestParams requestParam = new RequestParams("https://api.driving.example/app.php/login/third_login");
        requestParam.addHeader("head","android");
        requestParam.addBodyParameter("tel", loginInfo.get("tel"));
        requestParam.addBodyParameter("only",  loginInfo.get("only"));
        requestParam.addBodyParameter("name",  loginInfo.get("name"));
        requestParam.addBodyParameter("sex",  loginInfo.get("sex"));
        requestParam.addBodyParameter("user_img",  loginInfo.get("user_img"));
        requestParam.addBodyParameter("age",  loginInfo.get("age"));
        requestParam.addBodyParameter("industry",  loginInfo.get("industry"));
        requestParam.addBodyParameter("autograph",  loginInfo.get("autograph"));
        for(String key : loginInfo.keySet()){
            Log.i("TAG","登录了KEY="+key+",值="+loginInfo.get(key));
        }
        // Loading is shown both through message 1 and directly. onFinished hides it only through
        // message 2.
        handler.sendEmptyMessage(1);
        view.showLoading();
        thirdLoginRequest = x.http().post(requestParam, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String t) {
                Log.e("TAG",t);
                if(JsonUtils.extractCode(t).equals("200")){
                    String data = JsonUtils.extractData(t);
                    loginResult = JsonUtils.fromJson(data,LoginSucess.class);
                    view.setLoginState(loginResult.getState());
                    String uid = MyApplication.uid = loginResult.getUid();
                    view.onLoginSuccess(uid);

                    Log.e("TAG","登陆成功"+data);
                }else{
                    view.showMessage(JsonUtils.extractMsg(t));
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                view.showMessage("网络请求失败"+ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                view.showMessage("用户取消登录");
            }

            @Override
            public void onFinished() {
                handler.sendEmptyMessage(2);
            }
        });
    }
    /**
     * Checks run in order. The first failing check shows its message and leaves the result false.
     * The result is true only when every check passes.
     */
    private boolean isInputValid(){
        boolean flag = false;
        String phone = view.getPhone();
        String password=view.getPassword();
        if(TextUtils.isEmpty(phone)){
            view.showMessage("手机号为空");
        }else if(!IdCardValidator.isValidPhone(phone)){
            view.showMessage("手机号不合法");
        }else if(TextUtils.isEmpty(password)){
            view.showMessage("密码为空");
        }else if(!IdCardValidator.isValidPassword(password)){
            view.showMessage("密码不合法");
        }else
            flag = true;
        return flag;
    }
    /**
     * Either handle stays null until its request has been started, hence the separate checks.
     */
    public void cancel(){
        if(loginRequest!=null)
        loginRequest.cancel();
        if(thirdLoginRequest != null)
            thirdLoginRequest.cancel();
    }
}
