/*
 * Gson model for a pass intro: a header, a description and a list of benefits, each a title with a
 * paragraph.
 */
package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SharePassIntroBlock {

    @SerializedName("benefits")
    public ArrayList<TextSubTextModel> benefits;

    @SerializedName("header")
    public String mHeader;

    @SerializedName("description")
    public String mDescription;
}
