package com.lorvinor.upi.rest.model;

import java.util.HashMap;
import java.util.List;

/**
 * POJO to store request for complete transaction
 */
public class CompleteTransactionRequest {

    /**
     * Untyped string pairs, unlike the typed request models; keys are not checked here.
     */
    public HashMap<String, String> upi;

    public List<PaymentDetails.PaymentBreakup> transactions;

    public Instrument instrument;

}
