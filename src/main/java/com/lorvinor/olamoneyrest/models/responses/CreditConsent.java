/*
 * Maps a consent reply: a data object carrying a status, a metadata object whose txn_id comes from
 * the key of that name, and an error string.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.google.gson.annotations.SerializedName;

public class CreditConsent {

    @SerializedName("data")
    public Data data;

    @SerializedName("metadata")
    public MetaData metaData;

    @SerializedName("error")
    public String error;

    public class MetaData {
        @SerializedName("txn_id")
        public String txn_id;
    }

    public class Data {
        @SerializedName("status")
        public String status;
    }
}
