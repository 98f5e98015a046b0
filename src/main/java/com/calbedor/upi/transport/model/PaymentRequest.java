/*
 * Holds one payment's transaction id, amount, beneficiary, remitter and remarks as plain strings.
 * No parsing or checks are done here, so an amount such as "10.50" stays text.
 */
package com.calbedor.upi.transport.model;

public class PaymentRequest {

    public String amount;
    public String bene;
    public String remarks;
    public String remittor;
    public String txnid;

    public String getAmount() {
        return amount;
    }

    public String getBene() {
        return bene;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getRemittor() {
        return remittor;
    }

    public String getTxnid() {
        return txnid;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBene(String bene) {
        this.bene = bene;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setRemittor(String remittor) {
        this.remittor = remittor;
    }

    public void setTxnid(String txnid) {
        this.txnid = txnid;
    }

    @Override
    public String toString() {
        return "PaymentRequest{" +
                "txnid='" + txnid + '\'' +
                ", amount='" + amount + '\'' +
                ", merchantName='" + bene + '\'' +
                ", vpaId='" + remittor + '\'' +
                ", remarks='" + remarks + '\'' +
                '}';
    }
}
