package com.calbedor.upi.transport.model;

/**
 * A bank account of the customer as the bank's UPI library reports it: the bank (IIN, IFSC, name),
 * the masked number, type and holder, the VPA on it, its status, whether a UPI PIN is set (mbeba,
 * "Y" or "N") and the PIN's length (dLength).
 */
public class Account {
    public String vpa;
    public String iin;
    public String ifsc;
    public String bankName;
    public String name;
    public String maskedAccnumber;
    public String type;
    public String status;
    public String mbeba;
    public int dLength;
}
