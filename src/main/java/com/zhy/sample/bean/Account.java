/*
 * Holds the two text columns of one row in the account-safety list, set and read through plain
 * accessors.
 */
package com.zhy.sample.bean;

/**
 * 账户安全列表的一行
 */
public class Account {
    private String left;
    private String center;

    public String getLeft() {
        return left;
    }

    public String getCenter() {
        return center;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public void setCenter(String center) {
        this.center = center;
    }
}
