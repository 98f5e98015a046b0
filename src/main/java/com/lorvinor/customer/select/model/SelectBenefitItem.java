package com.lorvinor.customer.select.model;

import com.google.gson.annotations.SerializedName;

/**
 * One benefit of a Select membership, as the intro carousels show it: a title and a paragraph.
 */
public class SelectBenefitItem {

    @SerializedName("title")
    public String title;

    @SerializedName("para")
    public String para;
}
