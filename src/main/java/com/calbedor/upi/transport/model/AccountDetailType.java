package com.calbedor.upi.transport.model;

/** The names of the details that make up an account address. */
public enum AccountDetailType {
    IFSC,
    ACTYPE,
    ACNUM,
    MMID,
    MOBNUM,
    UIDNUM,
    IIN,
    CARDNUM
}
