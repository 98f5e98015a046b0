package com.calbedor.upi.transport.model;

/** How a UPI account is addressed: by account and IFSC, mobile and MMID, Aadhaar, or card. */
public enum AddressType {
    ACCOUNT,
    MOBILE,
    AADHAAR,
    CARD
}
