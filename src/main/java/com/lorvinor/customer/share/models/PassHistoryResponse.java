package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A page of the user's past share passes: its status, the passes, whether more pages follow, and
 * the text shown when there are none.
 */
public class PassHistoryResponse {

    @SerializedName("status")
    public String status;

    @SerializedName("pass_history")
    public ArrayList<PassHistoryDetails> passHistoryDetails;

    @SerializedName("should_query_for_passes")
    public boolean shouldQueryForPasses;

    @SerializedName("no_pass_text")
    public String noPassText;
}
