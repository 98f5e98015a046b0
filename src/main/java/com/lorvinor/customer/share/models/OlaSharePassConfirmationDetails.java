package com.lorvinor.customer.share.models;

/**
 * POJO holding details for pass confirmation
 */
public class OlaSharePassConfirmationDetails {

    /**
     * Any of these may be null after unparcelling, since null strings round-trip.
     */
    public String id;
    public String text;
    public String status;

    public OlaSharePassConfirmationDetails() {
    }
}
