/*
 * Read-only coupon record with id, name, end time, price and description kept as received strings.
 * Fields are filled only by reflection, so any key missing from the source stays null.
 */
package com.zhy.sample.bean;

/**
 * 优惠券
 */
public class Coupon {
    private String id;
    private String name;
    private String endtime;
    private String price;
    private String synopsis;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getPrice() {
        return price;
    }

    public String getSynopsis() {
        return synopsis;
    }
}
