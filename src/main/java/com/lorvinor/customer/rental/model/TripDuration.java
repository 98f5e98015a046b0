/*
 * Holds a trip duration's package name and text, a note read from the JSON key note_text into
 * advanceFeeText, and a categories list mapped by its field name; advanceFeeText alone has no
 * getter.
 */
package com.lorvinor.customer.rental.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TripDuration {
    public ArrayList<String> categories;

    @SerializedName("package_name")
    public String packageName;

    @SerializedName("package_text")
    public String packageText;

    @SerializedName("note_text")
    public String advanceFeeText;

    public ArrayList<String> getCategories() {
        return categories;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackageText() {
        return packageText;
    }
}
