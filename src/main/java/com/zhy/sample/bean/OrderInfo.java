/*
 * Read-only order summary with price, school name and a code, all strings.
 */
package com.zhy.sample.bean;

/**
 * 订单信息
 */
public class OrderInfo {
    private String price;
    private String sname;
    private String code;

    public String getPrice() {
        return price;
    }

    public String getSname() {
        return sname;
    }

    public String getCode() {
        return code;
    }
}
