/*
 * Public fields that NetworkModel nests as its response part: an int code and five strings.
 */
package com.lorvinor.customer.watson.model;

public class WatsonResponseInfo {
    public String error_code;
    public int code;
    public String access_token;
    public String params;
    public String booking_id;
    public String crn;
}
