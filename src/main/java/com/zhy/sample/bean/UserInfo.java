/*
 * Profile that MainActivity parses from the user-info response and shows on the personal page; the
 * whole object is also passed to UpdateInfoActivity.start. Read-only here.
 */
package com.zhy.sample.bean;

/**
 * 用户资料
 */
public class UserInfo {
    private String user_img;
    private String name;
    private String sex;
    private String age;
    private String industry;
    private String autograph;

    public String getUser_img() {
        return user_img;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getIndustry() {
        return industry;
    }

    public String getAutograph() {
        return autograph;
    }
}
