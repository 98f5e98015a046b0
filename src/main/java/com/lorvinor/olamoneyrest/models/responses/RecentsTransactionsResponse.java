/*
 * One page of recent transactions with a row count and an image base path.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class RecentsTransactionsResponse {
    public RecentsTransaction[] recentTransactions;
    public int rowCount;
    public String imageBasePath;
}
