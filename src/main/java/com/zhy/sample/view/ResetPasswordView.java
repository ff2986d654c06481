/*
 * Reset-password screen calls: read phone, tokens, code and password; drive the send button and
 * loading; report messages and success.
 */
package com.zhy.sample.view;

public interface ResetPasswordView {
    String getPhone();

    String getVerifyToken();

    String getSessionKey();

    String getCode();

    String getPassword();

    void setSendButtonText(String text);

    void enableSendButton();

    void disableSendButton();

    void showLoading();

    void hideLoading();

    void onRegisterSuccess();

    void showMessage(String msg);
}
