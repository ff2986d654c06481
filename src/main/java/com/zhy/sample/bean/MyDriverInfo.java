/*
 * One school the user has enrolled in. MainActivity parses a JSON array of these with Gson, which
 * matches keys to these field names, so renaming a field breaks that mapping.
 */
package com.zhy.sample.bean;

/**
 * 我的驾校
 */
public class MyDriverInfo {
    private String name;
    private String address;
    private String lat;
    private String lng;
    private String price;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getPrice() {
        return price;
    }
}
