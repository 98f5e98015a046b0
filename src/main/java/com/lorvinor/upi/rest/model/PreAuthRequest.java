/*
 * Body for a pre-auth call: type defaults to "user" and instrument carries the VPA, bank code and
 * instrument id.
 */
package com.lorvinor.upi.rest.model;

public class PreAuthRequest {
    public String type = "user";
    public Instrument instrument;
}
