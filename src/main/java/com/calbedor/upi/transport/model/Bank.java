package com.calbedor.upi.transport.model;

/** A bank as the bank's UPI library lists it: IIN, IFSC, name and logo URL. */
public class Bank {
    public String iin;
    public String ifsc;
    public String name;
    public String logo;
}
