/*
 * Pairs a typed bill and a gateway string with a second bill kept as an untyped string-keyed map.
 */
package com.lorvinor.olamoneyrest.models.responses;

import java.util.HashMap;

public class HandleAddMoneyResponse {
    public GetBillResponse payuBill;
    public String pg;
    public HashMap<String,Object> dortaRixBill;
}
