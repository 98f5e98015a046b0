/*
 * Holder of a charge result: a success or failure status, two transaction ids and a response code.
 */
package com.lorvinor.olamoneyrest.models;

public class PayZappChargeRequest {

    public enum StatusEnum {
        success, failure;
    }

    public StatusEnum status;

    public String txnid;

    public String payzappTxnid;

    public String resCode;

}
