/*
 * Bundles a credit transfer result: status, any interruptions, a lifecycle message, the next
 * network action, amount, transaction id and a cross-sell offer.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.CreditLifecycleMessage;
import com.lorvinor.olamoneyrest.models.Interruption;
import com.lorvinor.olamoneyrest.models.NetworkAction;

public class CreditTransferResponse {
    public String status;
    public Interruption[] interruptions;
    public CreditLifecycleMessage message;
    public NetworkAction nextAction;
    public double amount;
    public String transactionId;
    public CrossSellProduct crossSellProduct;
}
