/*
 * One page of recent transactions: status, the transaction array, a row count, and extra text-link
 * sections read from the optional_section key.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.olamoneyrest.models.OMTransaction;
import com.lorvinor.olamoneyrest.models.TextLinkView;

import java.util.List;

public class RecentTxnResponse {

    public  String status;
    public OMTransaction[] transactions;
    @SerializedName("optional_section")
    public List<TextLinkView> additionalSections;
    public int rowCount;

}
