package com.calbedor.upi.transport.api;

/**
 * An answer of the bank's UPI library: code "00" for success, else the library's error code; result
 * names the outcome (for example USER_ABORTED) and data carries what was asked for.
 */
public class Result<T> {
    public String code;
    public String result;
    public String message;
    public T data;
    /** The ledger balance of a balance enquiry, as the bank sends it (for example "1234.56"). */
    public String ledgerBalance;
}
