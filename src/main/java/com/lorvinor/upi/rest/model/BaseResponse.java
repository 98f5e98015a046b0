package com.lorvinor.upi.rest.model;

/**
 * Common part of the UPI service responses: the status the server reports for the call.
 */
public class BaseResponse {

    public String status;
}
