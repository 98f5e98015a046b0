/*
 * Recharge status reply: a status and the operator's confirmation id.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class RechargeStatusResponse {
    public String operatorConfirmationId;
    public String status;
}
