/*
 * Read-only detail of one driving school, with prices, description, image data, teacher, phone,
 * evaluation and coordinates, all as strings. Nothing here parses or checks the values, so callers
 * convert price or coordinates themselves. Fields absent from the parsed source stay null.
 */
package com.zhy.sample.bean;

/**
 * 驾校详情
 */
public class DriverDetail {
    private String name;
    private String address;
    private String price;
    private String bz_price;
    private String body;
    /**
     * Latitude and longitude are kept as text and must be parsed before any numeric use.
     */
    private String lat;
    private String lng;
    private String school_img;
    private String imgtotal;
    private String teacher;
    private String tel;
    private String evaluate;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPrice() {
        return price;
    }

    public String getBz_price() {
        return bz_price;
    }

    public String getBody() {
        return body;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getSchool_img() {
        return school_img;
    }

    public String getImgtotal() {
        return imgtotal;
    }

    public String getTeacher() {
        return teacher;
    }

    public String getTel() {
        return tel;
    }

    public String getEvaluate() {
        return evaluate;
    }
}
