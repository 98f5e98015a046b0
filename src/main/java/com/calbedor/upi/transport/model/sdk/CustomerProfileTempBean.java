package com.calbedor.upi.transport.model.sdk;

/** The customer profile the bank's UPI library returns after the handshake; read by no caller. */
public class CustomerProfileTempBean {
}
