/*
 * Instalment plan carried between screens as a Serializable intent extra; SelectPayMethodActivity
 * reads it back and uses its price in place of the order price.
 */
package com.zhy.sample.bean;

import java.io.Serializable;

/**
 * 分期付款方案
 */
public class CouponAccoutn implements Serializable {
    private String price;
    private String hand;
    private String num;
    private String money;
    private String refund;
    /**
     * Has a setter but no getter; it travels with the object when serialised.
     */
    private int count;

    public String getPrice() {
        return price;
    }

    public String getHand() {
        return hand;
    }

    public String getNum() {
        return num;
    }

    public String getMoney() {
        return money;
    }

    public String getRefund() {
        return refund;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
