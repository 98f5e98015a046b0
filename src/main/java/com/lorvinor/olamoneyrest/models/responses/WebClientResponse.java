/*
 * String-only result of a web client call, identified by transaction and merchant bill ids.
 */
package com.lorvinor.olamoneyrest.models.responses;

/**
 * Web client response
 */
public class WebClientResponse {

    public String transactionId;

    public String status;

    public String merchantBillId;

    public String type;

}
