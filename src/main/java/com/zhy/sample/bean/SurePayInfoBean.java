/*
 * Holds the six string fields of an order payment confirmation and lets an instance be written
 * into and rebuilt from an Android Parcel. The Parcel constructor reads the fields in exactly the
 * order writeToParcel writes them, and CREATOR wires that constructor in for unparceling. Changing
 * the order in one place without the other shifts every value into the wrong field.
 */
package com.zhy.sample.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 主订单确认付款信息
 */

public class SurePayInfoBean implements Parcelable{
    private String uid;
    private String oid;
    private String cid;
    private String sid;
    private String price;
    private String payMethod;

    public SurePayInfoBean() {
    }


    public SurePayInfoBean(String uid, String oid, String cid, String sid, String price, String payMethod) {
        this.uid = uid;
        this.oid = oid;
        this.cid = cid;
        this.sid = sid;
        this.price = price;
        this.payMethod = payMethod;
    }

    /**
     * Reads the six strings in the same order writeToParcel wrote them. readString gives back null
     * for any field that was null when written.
     */
    protected SurePayInfoBean(Parcel in) {
        uid = in.readString();
        oid = in.readString();
        cid = in.readString();
        sid = in.readString();
        price = in.readString();
        payMethod = in.readString();
    }

    /**
     * Required by Parcelable: the framework uses it to rebuild single instances and typed arrays
     * from a parcel.
     */
    public static final Creator<SurePayInfoBean> CREATOR = new Creator<SurePayInfoBean>() {
        @Override
        public SurePayInfoBean createFromParcel(Parcel in) {
            return new SurePayInfoBean(in);
        }

        @Override
        public SurePayInfoBean[] newArray(int size) {
            // The array holds only nulls here; the caller fills its slots.
            return new SurePayInfoBean[size];
        }
    };

    public String getUid() {
        return uid;
    }

    public String getOid() {
        return oid;
    }

    public String getCid() {
        return cid;
    }

    public String getSid() {
        return sid;
    }

    public String getPrice() {
        return price;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    /**
     * Returns 0 because no field is a file descriptor or other special object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them, so any new field must go
     * at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(oid);
        dest.writeString(cid);
        dest.writeString(sid);
        dest.writeString(price);
        dest.writeString(payMethod);
    }
}
