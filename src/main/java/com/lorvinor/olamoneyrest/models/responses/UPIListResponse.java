/*
 * Wraps a single array of UPI key-value entries; it is null if never assigned.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.UPIKeyValue;

public class UPIListResponse {

    public UPIKeyValue[] upiTransactionList;

}
