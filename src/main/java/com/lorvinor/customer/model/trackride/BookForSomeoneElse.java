/*
 * Gson fills these public fields from the JSON keys named in each @SerializedName, so field names
 * need not match the keys; a key missing from the JSON leaves the Java default (false, 0 or null).
 */
package com.lorvinor.customer.model.trackride;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.model.ContactsDetails;

import java.util.List;

import yoda.bfse.model.BFSEPanelTexts;

/**
 * Book for someone else entry JSON
 */
public class BookForSomeoneElse {

    @SerializedName("enabled")
    public boolean isBFSEEnabled;

    @SerializedName("ftux_display_count")
    public int ftuxDisplayCount;

    @SerializedName("max_contacts_to_display")
    public int maxContactToDisplay;

    @SerializedName("bfse_panel_texts")
    public BFSEPanelTexts bfsePanelTexts;

    @SerializedName("recent_bfse_contacts")
    public List<ContactsDetails> ContactDetails;
}
