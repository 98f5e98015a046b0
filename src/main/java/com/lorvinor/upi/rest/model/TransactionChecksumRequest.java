package com.lorvinor.upi.rest.model;

import java.util.List;

/**
 * POJO to store request params required for complete transaction
 */
public class TransactionChecksumRequest extends RegistrationChecksumRequest {

    /**
     * Adds the instrument and per-transaction breakup to the inherited upi payload.
     */
    public Instrument instrument;

    public List<PaymentDetails.PaymentBreakup> transactions;

}
