/*
 * Holds title, note, subtitle, profile section title and image URL strings plus a list of
 * AddOnPreferencesData, filled from JSON by Gson and parceled with Parceler.
 */
package com.lorvinor.customer.model.insurance;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class InsuranceAddOnData {
    public String title;
    public String note;
    public String sub_title;
    @SerializedName("profile_section_title")
    public String profileSectionTitle;
    public String image_url;
    public ArrayList<AddOnPreferencesData> packages;
}
