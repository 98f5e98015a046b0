/*
 * Public-field record of one transfer: ids, the two parties, amount, message, status and
 * timestamps.
 */
package com.lorvinor.olamoneyrest.models.responses;

/**
 * Tranfers response
 *
 */
public class TransferResponse {

    public int id;

    public String type;

    public long createdAt;

    public String status;

    public int transactionLinkId;

    public String initiatorType;

    public long initiatorOriginalId;

    public String acceptorType;

    public long acceptorOriginalId;

    /**
     * Held as an int, so only whole amounts can be stored here.
     */
    public int amount;

    public String message;

    public long updatedAt;

    public long validUpto;

}
