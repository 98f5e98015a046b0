package com.lorvinor.olamoneyrest.models;

/**
 * Body of a wallet-to-user or wallet-to-merchant transfer, sent as JSON.
 */
public class TransferCredit {
    public String recipient;
    public int amount;
    public String comment;
    public String name;
    public String entityType;
    public String beneficiaryRef;
}
