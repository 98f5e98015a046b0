package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The share passes on sale, one list per km variant, with the texts shown when there are none.
 */
public class SharePassDetails {

    @SerializedName("share_pass_package")
    public ArrayList<ArrayList<SharePassPackage>> sharePassPackage;

    @SerializedName("no_pass_header")
    public String noPassHeader;

    @SerializedName("no_pass_text")
    public String noPassText;
}
