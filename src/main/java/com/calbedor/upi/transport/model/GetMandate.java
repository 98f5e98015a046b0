/*
 * Holds the identifiers for a mandate request: customer id, transaction id, umn and app id.
 */
package com.calbedor.upi.transport.model;

public class GetMandate {

   public String appid;
   public String customerid;
   public String txnid;
   public String umn;

    /**
     * Fills every field except appid, which stays null until setAppid is called. The no-argument
     * constructor leaves all four null, to be filled through the setters or the public fields.
     */
    public GetMandate(String customerid, String txnid, String umn) {
        this.customerid = customerid;
        this.txnid = txnid;
        this.umn = umn;
    }

    public GetMandate() {
    }

    public String getAppid() {
        return appid;
    }

    public String getCustomerid() {
        return customerid;
    }

    public String getTxnid() {
        return txnid;
    }

    public String getUmn() {
        return umn;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setCustomerid(String customerid) {
        this.customerid = customerid;
    }

    public void setTxnid(String txnid) {
        this.txnid = txnid;
    }

    public void setUmn(String umn) {
        this.umn = umn;
    }

}
