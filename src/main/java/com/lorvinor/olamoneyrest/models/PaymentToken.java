/*
 * Payment code token with usage counts, expiry data and a pin, Serializable, with Gson mapping
 * JSON "expire" to expired.
 */
package com.lorvinor.olamoneyrest.models;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentToken implements Serializable, Comparable<PaymentToken> {
    public String paymentCode;
    public int timesUsed;
    public int maxUsageCount;
    public long expiryTime;
    public long validUpto;
    @SerializedName("expire")
    public boolean expired;
    public String paymentPin;

    @Override
    public int compareTo(@NonNull PaymentToken o) {
        if (o.validUpto > this.validUpto) {
            return 1;
        }
        if (o.validUpto == this.validUpto) {
            return 0;
        } else {
            return -1;
        }
    }
}
