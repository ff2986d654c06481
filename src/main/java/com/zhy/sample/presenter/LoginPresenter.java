package com.zhy.sample.presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import b.b.f.f_2;

import com.zhy.sample.MyApplication;
import com.zhy.sample.bean.LoginSucess;
import com.zhy.sample.utils.IdCardValidator;
import com.zhy.sample.utils.JsonUtils;
import com.zhy.sample.view.LoginView;

import java.util.Map;

public class LoginPresenter {
    private LoginView view;
    private b.b.b.a_2.c loginRequest,thirdLoginRequest;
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
    public void login(){
        if(isInputValid()){
            String password = b.b.b.b.g.a(view.getPassword());
            f_2 requestParam = new f_2("https://api.driving.example/app.php/Login/login");
            requestParam.b("head","android");
            requestParam.d("tel",view.getPhone());
            requestParam.d("password", password);
            view.showLoading();
            loginRequest = b.b.f_2.d().b(requestParam, new b.b.b.a_2.e<String>() {
                @Override
                public void a(String t) {
                    Log.e("TAG","登录啦啦啦啦"+t);
                    if(JsonUtils.extractCode(t).equals("200")){
                        String data = JsonUtils.extractData(t);
                        loginResult = JsonUtils.fromJson(data, LoginSucess.class);
                        view.setLoginState(loginResult.getState());
                        String uid= MyApplication.loginType = loginResult.getUid();
                        MyApplication.loginPlatform = null;
                        view.onLoginSuccess(uid);

                        Log.e("TAG","登陆成功"+data);
                    }else{
                        view.showMessage(JsonUtils.extractMsg(t));
                        view.onLoginFailed();
                    }

                }

                @Override
                public void a(Throwable ex, boolean isOnCallback) {
                    view.showMessage("网络请求失败"+ex.getMessage());
                }

                @Override
                public void a(b.b.b.a_2.d cex) {
                    view.showMessage("用户取消登录");
                }

                @Override
                public void a() {
                    view.hideLoading();
                }
            });
        }
    }
    public void thirdPartyLogin(Map<String, String> loginInfo){
        f_2 requestParam = new f_2("https://api.driving.example/app.php/login/third_login");
        requestParam.b("head","android");
        requestParam.d("tel", loginInfo.get("tel"));
        requestParam.d("only",  loginInfo.get("only"));
        requestParam.d("name",  loginInfo.get("name"));
        requestParam.d("sex",  loginInfo.get("sex"));
        requestParam.d("user_img",  loginInfo.get("user_img"));
        requestParam.d("age",  loginInfo.get("age"));
        requestParam.d("industry",  loginInfo.get("industry"));
        requestParam.d("autograph",  loginInfo.get("autograph"));
        for(String key : loginInfo.keySet()){
            Log.i("TAG","登录了KEY="+key+",值="+loginInfo.get(key));
        }
        handler.sendEmptyMessage(1);
        view.showLoading();
        thirdLoginRequest = b.b.f_2.d().b(requestParam, new b.b.b.a_2.e<String>() {
            @Override
            public void a(String t) {
                Log.e("TAG",t);
                if(JsonUtils.extractCode(t).equals("200")){
                    String data = JsonUtils.extractData(t);
                    loginResult = JsonUtils.fromJson(data,LoginSucess.class);
                    view.setLoginState(loginResult.getState());
                    String uid = MyApplication.loginType = loginResult.getUid();
                    view.onLoginSuccess(uid);

                    Log.e("TAG","登陆成功"+data);
                }else{
                    view.showMessage(JsonUtils.extractMsg(t));
                }

            }

            @Override
            public void a(Throwable ex, boolean isOnCallback) {
                view.showMessage("网络请求失败"+ex.getMessage());
            }

            @Override
            public void a(b.b.b.a_2.d cex) {
                view.showMessage("用户取消登录");
            }

            @Override
            public void a() {
                handler.sendEmptyMessage(2);
            }
        });
    }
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
    public void cancel(){
        if(loginRequest!=null)
        loginRequest.b();
        if(thirdLoginRequest != null)
            thirdLoginRequest.b();
    }
}
