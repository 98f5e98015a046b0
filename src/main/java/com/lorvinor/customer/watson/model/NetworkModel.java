/*
 * Public-field holder grouping a url, type string, request, response and elapsed count.
 */
package com.lorvinor.customer.watson.model;

public class NetworkModel {
    public String url;
    public String nwType;
    public WatsonRequestInfo request;
    public WatsonResponseInfo response;
    public long elapsed;
}
