package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the ride summary's flat fare breakup: how much was paid from which wallet (the
 * billing screen reads the sectioned breakup of model.billing.BillingDetails instead).
 */
public class FareBreakup {

    @SerializedName("display_name")
    private String displayName;

    private String amount;

    @SerializedName("wallet_type")
    private String walletType;

    public String getAmount() {
        return amount;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getWalletType() {
        return walletType;
    }
}
