package com.calbedor.upi.transport.model.sdk;

/** The customer profile the bank's UPI library returns after the handshake. */
public class CustomerProfileTempBean {
    public String mobileNumber;
    public String customerName;
    public String deviceId;
}
