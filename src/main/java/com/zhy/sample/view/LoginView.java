/*
 * Login screen calls: read credentials, toggle loading, report state, outcome and messages.
 */
package com.zhy.sample.view;

public interface LoginView {
    String getPhone();

    String getPassword();

    void showLoading();

    void hideLoading();

    void resume();

    void pause();

    void setLoginState(String state);

    void onLoginSuccess(String uid);

    void onLoginFailed();

    void showMessage(String msg);
}
