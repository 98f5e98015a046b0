/*
 * Remittance status reply in which the amount arrives as a string.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class RemitQueryStatusResponse {
    public String amount;
    public String uniqueBillId;
    public String status;
    public String response;
}
