package com.lorvinor.customer.shuttle.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A shuttle the user seems to have missed: the question to ask, its answers, and the reasons the
 * user can give.
 */
public class MissedShuttleInfo {

    @SerializedName("header")
    public String header;

    @SerializedName("text")
    public String text;

    @SerializedName("yes_text")
    public String yesText;

    @SerializedName("no_text")
    public String noText;

    @SerializedName("reasons")
    public ArrayList<String> reasons;
}
