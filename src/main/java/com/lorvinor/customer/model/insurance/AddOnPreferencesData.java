/*
 * Holds the preference texts and toggle state for one add-on package; Gson fills it from the
 * SerializedName keys, and @Parcel makes it parcelable.
 */
package com.lorvinor.customer.model.insurance;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class AddOnPreferencesData {
    @SerializedName("display_text")
    public String preferenceText;

    @SerializedName("benefits_text")
    public String benefitsText;

    @SerializedName("package_id")
    public long packageId;

    @SerializedName("toggle_selected")
    public boolean toogleSelected;
}
