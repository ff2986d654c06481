/*
 * Read-only holder for a friend in the agent list: name, age, industry, avatar path and a number,
 * all kept as strings. With no setters or constructor, the fields are filled only by reflection
 * and stay null otherwise.
 */
package com.zhy.sample.bean;

/**
 * 代理好友
 */
public class AgentFriendBean {
    private String name;
    private String age;
    private String industry;
    private String user_img;
    private String number;

    public String getName() {
        return name;
    }

    public String getAge() {
        return age;
    }

    public String getIndustry() {
        return industry;
    }

    public String getUser_img() {
        return user_img;
    }

    public String getNumber() {
        return number;
    }
}
