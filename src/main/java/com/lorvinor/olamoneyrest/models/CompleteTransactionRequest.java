/*
 * Request body pairing a selected payment instrument with a map of UPI string fields.
 */
package com.lorvinor.olamoneyrest.models;

import com.lorvinor.upi.rest.model.Instrument;

import java.util.HashMap;

public class CompleteTransactionRequest {
    public Instrument instrument;
    public HashMap<String,String> upi;
}
