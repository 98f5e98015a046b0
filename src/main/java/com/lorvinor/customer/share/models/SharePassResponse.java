package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The user's share passes; a user who never had one is sent to the passes on sale. With none, the
 * header and text say so; the button below buys a pass.
 */
public class SharePassResponse {

    @SerializedName("pass_details")
    public ArrayList<PassModel> passDetails;

    @SerializedName("is_first_time_user")
    public boolean isFirstTimeUser;

    @SerializedName("no_pass_header")
    public String noPassHeader;

    @SerializedName("no_pass_text")
    public String noPassText;

    @SerializedName("cta_text")
    public String ctaText;
}
