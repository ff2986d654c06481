/*
 * Read-only login result holding the uid and a state string.
 */
package com.zhy.sample.bean;

/**
 * 登录结果
 */
public class LoginSucess {
    private String uid;
    private String state;

    public String getUid() {
        return uid;
    }

    public String getState() {
        return state;
    }
}
