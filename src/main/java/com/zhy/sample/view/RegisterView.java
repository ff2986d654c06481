/*
 * Registration screen calls: read phone, passwords, name, codes and agreement; control the
 * send-code button, loading and toasts; report success with a uid.
 */
package com.zhy.sample.view;

public interface RegisterView {
    String getPhoneNum();

    String getPassword();

    String getUserName();

    String getVerifyCode();

    String getInputPassword();

    String getConfirmPassword();

    String getInviteCode();

    boolean isAgree();

    void setSendCodeText(String msg);

    void showToast(String msg);

    void hideLoading();

    void showLoading();

    void enableSendCode();

    void disableSendCode();

    void onRegisterSuccess(String uid);
}
