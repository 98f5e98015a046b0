/*
 * Result of capturing a remittance, identified by its unique bill id.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class RemitCaptureResponse {
    public double amount;
    public String uniqueBillId;
    public String status;
    public String response;
    public String message;
}
