/*
 * Title and subtitle text, a list of IconUrlDetails under "detail" and one offer IconUrlDetails,
 * each read by Gson from the key in its @SerializedName.
 */
package com.lorvinor.customer.model.olapass;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import yoda.model.olapass.IconUrlDetails;

public class PassIntro {
    @SerializedName("sub_title")
    public String introSubTitle;
    @SerializedName("title")
    public String introTitle;
    @SerializedName("detail")
    public ArrayList<IconUrlDetails> iconUrlDetails;
    @SerializedName("special_offer")
    public IconUrlDetails offerIconUrlDetails;
}
