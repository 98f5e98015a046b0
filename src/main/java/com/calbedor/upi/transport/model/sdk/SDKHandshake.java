/*
 * A plain holder: every field is a String set and read through its own getter and setter, with no
 * checks, defaults or conversions, so a field that is never set stays null. Fields can be filled
 * in any order, and no field depends on another.
 */
package com.calbedor.upi.transport.model.sdk;

/** The merchant, customer and device details the bank's UPI library is started with. */
public class SDKHandshake {
    /**
     * None of the eleven fields is final, so the same object can be refilled; each setter simply
     * overwrites the previous value.
     */
    private String appid;
    private String custName;
    private String deviceid;
    private String mcccode;
    private String merchChanId;
    private String merchId;
    private String merchanttoken;
    private String mobileNumber;
    private String submerchantid;
    private String subscriptionId;
    private String unqTxnId;

    /**
     * Accessor names follow the field spellings as they stand, such as getAppid for appid and
     * getMerchanttoken for merchanttoken, so bean property names come out in those spellings.
     */
    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getMcccode() {
        return mcccode;
    }

    public void setMcccode(String mcccode) {
        this.mcccode = mcccode;
    }

    public String getMerchChanId() {
        return merchChanId;
    }

    public void setMerchChanId(String merchChanId) {
        this.merchChanId = merchChanId;
    }

    public String getMerchId() {
        return merchId;
    }

    public void setMerchId(String merchId) {
        this.merchId = merchId;
    }

    public String getMerchanttoken() {
        return merchanttoken;
    }

    public void setMerchanttoken(String merchanttoken) {
        this.merchanttoken = merchanttoken;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getSubmerchantid() {
        return submerchantid;
    }

    public void setSubmerchantid(String submerchantid) {
        this.submerchantid = submerchantid;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getUnqTxnId() {
        return unqTxnId;
    }

    public void setUnqTxnId(String unqTxnId) {
        this.unqTxnId = unqTxnId;
    }
}
