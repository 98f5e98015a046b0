/*
 * Payment details for a VPA payment: a list of breakups, a user id, a version and a fixed
 * instrument type. Each breakup carries currency, amount, vertical, transaction references, an
 * attribute map and five free-form udf strings.
 */
package com.lorvinor.upi.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class PaymentDetails {
    public List<PaymentBreakup> paymentBreakups;
    /**
     * Private with only a getter and no setter, so every instance reports "vpa".
     */
    private String instrumentType = "vpa";

    public String getInstrumentType() {
        return instrumentType;
    }

    public String userId;
    public String version;

    public static class PaymentBreakup {
        public String currency;
        /**
         * Amount is a string, so formatting and precision are left to whoever builds it.
         */
        public String amount;
        public String vertical;

        @SerializedName("transaction_ref_id")
        public String transactionRefId;

        @SerializedName("transaction_sub_type")
        public String transactionSubType;
        /**
         * Declared as HashMap rather than Map, so callers must supply that concrete type.
         */
        public HashMap<String, String> attributes;
        public String udf1;
        public String udf2;
        public String udf3;
        public String udf4;
        public String udf5;

    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{ ");
        stringBuilder.append("instrumentType: "); stringBuilder.append(instrumentType);
        stringBuilder.append(", userId: "); stringBuilder.append(userId);
        stringBuilder.append(", version: "); stringBuilder.append(version);
        stringBuilder.append(", paymentBreakups: "); stringBuilder.append(paymentBreakups == null ? null : paymentBreakups.size());
        return stringBuilder.toString();
    }
}
