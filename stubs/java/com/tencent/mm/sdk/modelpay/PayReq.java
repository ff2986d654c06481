package com.tencent.mm.sdk.modelpay;

/** Billing stand-in for the WeChat SDK's payment request: its public fields. */
public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
