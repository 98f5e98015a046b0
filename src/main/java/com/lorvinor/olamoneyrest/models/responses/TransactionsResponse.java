/*
 * Plain holder for an array of transactions, a row count and a status string.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.Transaction;

public class TransactionsResponse {

    public int rowCount;

    public Transaction[] transactions;

    public String status;

}
