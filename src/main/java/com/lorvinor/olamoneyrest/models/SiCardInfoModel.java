/*
 * Gson-mapped SI card details. It holds the card BIN, which credit card networks, debit card banks
 * and debit card networks are allowed, a merchant key, and the payu_domestic_hash value.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

public class SiCardInfoModel {

    @SerializedName("card_bin")
    public String cardBin;

    @SerializedName("credit_card_network_allowed")
    public String ccNetworkAllowed;

    @SerializedName("debit_card_bank_allowed")
    public String dcBankAllowed;

    @SerializedName("debit_card_network_allowed")
    public String dcNetworkAllowed;

    @SerializedName("merchant_key")
    public String merchantKey;

    @SerializedName("payu_domestic_hash")
    public String payuDomesticHash;
}
