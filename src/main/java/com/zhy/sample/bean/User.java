/*
 * Mutable username and password pair; the setters store whatever they get, null included, without
 * any checks.
 */
package com.zhy.sample.bean;

/**
 * 用户
 */
public class User {
    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
