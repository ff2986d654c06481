/*
 * Read-only account-safety data: a phone number and a second number field.
 */
package com.zhy.sample.bean;

/**
 * 账户安全信息
 */
public class Safe {
    private String tel;
    private String number;

    public String getTel() {
        return tel;
    }

    public String getNumber() {
        return number;
    }
}
