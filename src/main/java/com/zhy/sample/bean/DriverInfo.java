/*
 * One row of the driving-school list, kept in MainActivity's shared list and drawn by
 * SchoolListAdapter. Every field has a getter and a setter, so a row can be built field by field
 * in code as well as by reflection. Price, standard price, distance and image count are all
 * strings, so units and formatting stay exactly as received.
 */
package com.zhy.sample.bean;

/**
 * 驾校列表的一项
 */
public class DriverInfo {
    private String id;
    private String name;
    private String school_img;
    private String address;
    private String price;
    private String bz_price;
    /**
     * Kept as text with no unit fixed here; whatever the source supplies is shown as-is.
     */
    private String distance;
    private String imgtotal;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSchool_img() {
        return school_img;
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

    public String getDistance() {
        return distance;
    }

    public String getImgtotal() {
        return imgtotal;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSchool_img(String school_img) {
        this.school_img = school_img;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setBz_price(String bz_price) {
        this.bz_price = bz_price;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setImgtotal(String imgtotal) {
        this.imgtotal = imgtotal;
    }
}
