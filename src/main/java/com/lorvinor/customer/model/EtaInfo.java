package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

/**
 * The ETA of a category and the strip shown for a cab already allotted to the user (its text,
 * how long it shows, and the action it offers).
 */
public class EtaInfo {

    @SerializedName("category_id")
    private String categoryId;

    @SerializedName("sub_category")
    private String subCategory;

    @SerializedName("last_booking_id")
    private String lastBookingId;

    @SerializedName("cab_alloted")
    private boolean cabAlloted;

    @SerializedName("cta")
    public String cta;

    @SerializedName("eta_strip_text")
    public String etaStripText;

    @SerializedName("eta_strip_duration")
    public String etaStripDuration;

    public String getCategoryId() {
        return categoryId;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public String getLastBookingId() {
        return lastBookingId;
    }

    public boolean isCabAlloted() {
        return cabAlloted;
    }

    public String getCta() {
        return cta;
    }
}
