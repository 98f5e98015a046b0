/*
 * Holds a mobile recharge status and its unique bill id.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class MobileRechargeResponse {

    public String status;
    public String uniqueBillId;
}
