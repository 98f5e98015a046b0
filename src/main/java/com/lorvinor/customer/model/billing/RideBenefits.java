/*
 * Gson- and Parceler-annotated benefits block of a ride: an OlaPassInfo, a title, share pass text
 * and a list of add-on cards, parceled field by field by RideBenefits$$Parcelable.
 */
package com.lorvinor.customer.model.billing;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.model.trackride.AddOnCardInfo;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class RideBenefits {

    @SerializedName("ola_pass_info")
    public OlaPassInfo olaPassInfo;

    @SerializedName("benefits_title")
    public String benefitsTitle;

    /**
     * A concrete ArrayList; when parceled, a null list and an empty one stay distinct.
     */
    @SerializedName("add_on_details")
    public ArrayList<AddOnCardInfo> addOnCards;

    /** The line about the share pass used on the ride. */
    @SerializedName("share_pass_text")
    public String sharePassText;

}
