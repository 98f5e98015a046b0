/*
 * Gson target for a corporate expense reply: status envelope, call-to-action and display texts, a
 * live-search flag and the list of expense codes; requestType is package-private with no getter.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CorporateExpenseResponse {
    public String reason;
    @SerializedName("request_type")
    String requestType;
    public String status;
    public String cta;
    public String text;
    @SerializedName("sub_text") public String subText;
    @SerializedName("corp_live_search") public boolean isCorpLiveSearch;
    @SerializedName("corp_expense_codes") public ArrayList<String> corpExpenseCodeList;
}
