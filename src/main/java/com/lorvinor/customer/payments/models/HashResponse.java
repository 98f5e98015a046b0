package com.lorvinor.customer.payments.models;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to the card hash call of the add-card screen: the hash and merchant key with which the
 * card vault stores a new card for the user.
 */
public class HashResponse {
    public String status;
    public String reason;
    public String text;

    @SerializedName("hash_details")
    public HashDetails hashDetails;

    public static class HashDetails {
        @SerializedName("save_user_card_hash")
        public String saveUserCardHash;

        @SerializedName("merchant_key")
        public String merchantKey;
    }
}
