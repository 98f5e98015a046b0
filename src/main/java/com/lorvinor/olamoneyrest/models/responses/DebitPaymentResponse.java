package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.ViewDetails;

import java.util.List;

/**
 * Result of a wallet debit (in-app merchant payment): its status ("success", "failed"...), the
 * charged bill, and the header and rows to show on the result sheet.
 */
public class DebitPaymentResponse {
    public String status;
    public ChargeResponse bill;
    public String header;
    public List<ViewDetails> views;
}
