/*
 * Carries the status, message and header text of a complaint submission reply.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class ComplaintResponse {
    public String status;
    public String message;
    public String header;
}
