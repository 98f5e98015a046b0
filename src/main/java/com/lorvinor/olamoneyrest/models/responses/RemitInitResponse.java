/*
 * Remittance start reply; it inherits the ErrorResponse fields and adds a bill id and an int
 * amount.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class RemitInitResponse extends ErrorResponse{
    public String uniqueBillId;
    public int amount;
    public String response;
}
