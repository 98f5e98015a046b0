package com.lorvinor.customer.model.olapass;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import yoda.model.olapass.IconUrlDetails;

/** One tab of the package choice: its header, its packages, the one chosen at first and its offer. */
public class PackageGroup {
    public String header;
    public List<PackageDetails> items;
    @SerializedName("selected_package")
    public String selectedPackage;
    @SerializedName("special_offer")
    public IconUrlDetails offerIconUrlDetails;
}
