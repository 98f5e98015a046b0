package com.lorvinor.customer.jio.models;

import com.google.gson.annotations.SerializedName;

/**
 * The balance of the user's linked Jio Money wallet.
 */
public class JioBalanceResponse {

    @SerializedName("status")
    public String status;

    @SerializedName("balance")
    public float balance;
}
