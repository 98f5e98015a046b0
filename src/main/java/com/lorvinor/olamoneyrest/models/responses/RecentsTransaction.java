/*
 * Pairs one recent transaction's details with the target user's details.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class RecentsTransaction {
    public RecentsTransactionsDetails details;
    public TargetUserDetails targetUserDetailsUdf;
}
