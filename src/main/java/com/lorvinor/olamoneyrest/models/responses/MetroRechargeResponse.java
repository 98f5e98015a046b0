/*
 * Holds a metro recharge result: status, unique bill id, message and error code.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class MetroRechargeResponse {

    public String status;
    public String uniqueBillId;
    public String message;
    public String errorCode;
}
